// Stand-in for the host framework's DescriptionManager: answers app-id lookups from the bundles
// the host has loaded.
package com.alipay.mobile.framework;

import android.content.Context;

public class DescriptionManager {

    public static DescriptionManager createInstance(Context context) {
        return new DescriptionManager();
    }

    public String getBundleNameByAppId(String appId) {
        LauncherApplicationAgent agent = LauncherApplicationAgent.getInstance();
        return agent == null ? null : agent.getBundleContext().getBundleNameByAppId(appId);
    }
}
