/*
 * Writes content to logcat at error level under WoodpeckerConstants.TAG.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.util.Log;

public class LogUtils {

    public static void log(String content) {
        Log.e(WoodpeckerConstants.TAG, content);
    }

}
