/*
 * Queues a runnable on the main looper; it runs later even when called from the main thread.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.os.Handler;
import android.os.Looper;

public class MultiThreadUtil {

    /**
     * 在主线程执行
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
