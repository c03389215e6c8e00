// Stand-in for the host's ReadSettingServerUrl: the mobile gateway URL is a setting, read from the
// app's <meta-data android:name="mobilegw.url"> or else the system property "mobilegw.url";
// null when neither is set.
package com.alipay.mobile.common.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ReadSettingServerUrl {
    public static final String KEY_GW_URL = "mobilegw.url";
    private static final ReadSettingServerUrl INSTANCE = new ReadSettingServerUrl();

    public static ReadSettingServerUrl getInstance() {
        return INSTANCE;
    }

    public String getGWFURL(Context context) {
        String url = null;
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    url = info.metaData.getString(KEY_GW_URL);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (url == null || url.length() == 0) {
            url = System.getProperty(KEY_GW_URL);
        }
        return url;
    }
}
