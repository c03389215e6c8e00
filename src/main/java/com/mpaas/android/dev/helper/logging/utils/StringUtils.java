/*
 * Blank here means null or zero-length only; whitespace-only strings count as not blank.
 */
package com.mpaas.android.dev.helper.logging.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return !TextUtils.isEmpty(str);
    }
}
