/*
 * Measures how long an app took to show its first focused window after being started. onStartApp
 * records the start time and app id. The next focus gain of a framework activity whose app track
 * id matches then posts a "woodpecker_got_app_start" event with the elapsed milliseconds. These
 * calls share state only through the static fields, so onStartApp must come before the focus
 * change for a time to be reported.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class StartupPerformanceHelper {
    private static long lastStartAppTime = 0;
    private static String lastStartAppId;
    private static String lastStartAppActivity;

    /**
     * Set by the first onClientStartFinished call, so the debug line is logged once; later calls
     * do nothing.
     */
    private static boolean hasStartup = false;

    public static void onStartApp(String id) {
        lastStartAppTime = SystemClock.elapsedRealtime();
        lastStartAppId = id;
    }

    public static void onClientStartFinished() {
        if (!hasStartup) {
            hasStartup = true;
            DevLogger.debug(WoodpeckerConstants.TAG, "onClientStartFinished");
        }
    }

    public static void onAppWindowFocusChanged(Object activity, boolean hasFocus) {
        if (hasFocus) {
            String appId = null;
            if (activity != null) {
                if (activity instanceof BaseActivity) {
                    appId = ((BaseActivity)activity).getAppTrackId();
                } else if (activity instanceof BaseFragmentActivity) {
                    appId = ((BaseFragmentActivity)activity).getAppTrackId();
                }

                lastStartAppActivity = activity.getClass().getName();
                // Example: onStartApp at 10000 ms and focus at 10750 ms for the same id posts time
                // 750.
                if (!TextUtils.isEmpty(appId) && TextUtils.equals(appId, lastStartAppId)) {

                    HashMap<String, Object> result = new HashMap<>();
                    result.put("appId", appId);
                    result.put("time", SystemClock.elapsedRealtime() - lastStartAppTime);
                    EventsManager.getInstance().post("woodpecker_got_app_start", result);

                }

                // Cleared after any focused activity, matched or not, so only the first focus gain
                // after a start can report it.
                lastStartAppId = null;
            }
        }
    }

    /**
     * Returns the framework's current top app id, not the id recorded by onStartApp.
     */
    public static String getLastStartAppId() {
        return WoodpeckerUtil.getTopAppId();
    }

    public static String getLastStartAppActivity() {
        MicroApplicationContext microAppContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        WeakReference<Activity> acRef = microAppContext.getTopActivity();
        if (acRef != null && acRef.get() != null) {
            return acRef.get().getClass().getName();
        }
        return lastStartAppActivity;
    }

}
