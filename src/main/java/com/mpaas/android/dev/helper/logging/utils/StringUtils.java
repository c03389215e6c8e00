package com.mpaas.android.dev.helper.logging.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Checks only for null or empty; a string of spaces is not blank.
     */
    public static boolean isBlank(String contentEncoding) {
        return TextUtils.isEmpty(contentEncoding);
    }

    public static boolean isNotBlank(String loginUser) {
        return !TextUtils.isEmpty(loginUser);
    }
}
