/*
 * Runnable whose run() posts Woodpecker start-up to the main looper, so WoodpeckerLauncher.init
 * always executes on the UI thread whatever thread calls run(). Start-up is skipped when
 * WoodpeckerUtil.shouldDeactivation returns true.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

public class DevHelperInitTask implements Runnable {

    @Override
    public void run() {
        Log.e("DevHelperInitTask", "DevHelperInitTask init");
            initMainThread();
        Log.e("DevHelperInitTask", "DevHelperInitTask init end");
    }

    private void initMainThread() {
        // Initialization is posted to the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The deactivation check happens when the posted task executes on the main thread,
                // not when run() is called.
                if(!WoodpeckerUtil.shouldDeactivation()) {
                    WoodpeckerLauncher.getInstance().init();
                }
            }
        });
    }

}
