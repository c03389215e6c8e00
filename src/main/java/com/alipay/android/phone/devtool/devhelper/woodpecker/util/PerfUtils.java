/*
 * Small device checks: recent-task lookup by package, API level, Wi-Fi state and model name.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class PerfUtils {
    private static final String TAG = "woodpecker - PerfUtils";

    public static int getTaskID(ActivityManager am, String name) {
        // Only the 10 most recent tasks are searched. The first one whose base component is in
        // package name gives its id; otherwise the result is -1.
        List<ActivityManager.RecentTaskInfo> rTasks = am.getRecentTasks(10, 0);
        int taskID = -1;
        Iterator<ActivityManager.RecentTaskInfo> itr = rTasks.iterator();
        while(itr.hasNext()) {
            ActivityManager.RecentTaskInfo tInfo = itr.next();

            // A task with no component in its base intent is skipped.
            if(tInfo.baseIntent.getComponent() != null && tInfo.baseIntent.getComponent().getPackageName().equals(name)) {
                taskID = tInfo.id;
                Log.i(TAG, "Found " + name + " with taskID: " + taskID);
                break;
            }
        }
        return taskID;

    }

    /**
     * 获取设备API版本
     *
     * @return
     */
    public static int getCurApiVersion() {

        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断设备是否开启wifi
     *
     * @param context
     * @return
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager mng = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
        return mng.isWifiEnabled();

    }

    /**
     * 判断设备型号是否为xxxx
     *
     * @param deviceCode
     * @return 判断设备型号是否为xxxx 其中xxxx为model值
     */
    public static boolean isThisModel(String deviceCode) {

        // Case-insensitive exact match against Build.MODEL; a null deviceCode gives false.
        return Build.MODEL.equalsIgnoreCase(deviceCode);
    }

    /**
     * 判断api版本号是否大于或等于10
     *
     * @return
     */
    public static boolean versionValidForWifiBattery() {
        return getCurApiVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

}
