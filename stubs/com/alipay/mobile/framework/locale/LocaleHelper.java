// Stand-in for the host framework's LocaleHelper: describes the locale the app runs in
// (language tag of the app's configuration, e.g. "zh-CN").
package com.alipay.mobile.framework.locale;

import android.os.Build;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Locale;

public class LocaleHelper {
    private static final LocaleHelper INSTANCE = new LocaleHelper();

    public static LocaleHelper getInstance() {
        return INSTANCE;
    }

    public String getAlipayLocaleDes() {
        Locale locale = null;
        LauncherApplicationAgent agent = LauncherApplicationAgent.getInstance();
        if (agent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = agent.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toLanguageTag();
    }
}
