package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ServiceUtil {

    /**
     * The caller's target type decides T, so a mismatched type fails with ClassCastException at
     * the assignment, not here.
     */
    public static<T> T getServiceByInterface(Class<?> serviceInterface) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .findServiceByInterface(serviceInterface.getName());
    }
}
