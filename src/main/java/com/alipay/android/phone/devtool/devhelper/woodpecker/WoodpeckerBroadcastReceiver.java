/*
 * Receiver that reacts to framework broadcasts by action. A launcher tab change marks client
 * startup finished and runs the text-length check on the top activity. It also reports the resumed
 * activity as paused to the accessibility monitor, together with the new tab id. A user-leave hint
 * stops FPS monitoring.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.AccessibilityCheckMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.FPSMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.StartupPerformanceHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.TextLengthMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.utils.DevLogger;

public class WoodpeckerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.alipay.security.login".equals(intent.getAction())) {
            if(intent.getBooleanExtra("com.alipay.security.withPwd", true)) {
                //登录
            }
        } else if ("com.alipay.mobile.LAUNCHER_TAB_CHANGED".equals(intent.getAction())){
            // Any exception from the monitoring helpers is caught and logged at debug level, so a
            // helper failure never escapes onReceive.
            try {
                StartupPerformanceHelper.onClientStartFinished();
                Activity act = WoodpeckerUtil.getTopActivity();
                if(act!=null) {
                    TextLengthMonitorHelper.checkActivity(act);
                }
                // resumedActivity may be null, and its get() may return null, so both are checked
                // before use.
                if(AccessibilityCheckMonitorHelper.resumedActivity != null) {
                    Activity activity =AccessibilityCheckMonitorHelper.resumedActivity.get();
                    if(activity!=null) {
                        // The tab id travels in the data extra of the tab-change intent.
                        String tabId = intent.getStringExtra("data");
                        AccessibilityCheckMonitorHelper.onActivityPaused(activity,tabId);
                    }
                }
            } catch (Exception e) {
                DevLogger.debug(WoodpeckerConstants.TAG, e.toString());
            }
        } else if ("com.alipay.mobile.framework.USERLEAVEHINT".equals(intent.getAction())){
            FPSMonitorHelper.stop();
        } else if ("com.alipay.mobile.framework.BROUGHT_TO_FOREGROUND".equals(intent.getAction())){
        }
    }

}
