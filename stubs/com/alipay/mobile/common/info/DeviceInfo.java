// Stand-in for the host's DeviceInfo: the platform's user agent and system version.
package com.alipay.mobile.common.info;

import android.os.Build;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.length() == 0) {
            agent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
        }
        return agent;
    }

    public String getmSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
