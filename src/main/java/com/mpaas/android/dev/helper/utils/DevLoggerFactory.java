/*
 * Chooses the logger backend on each call. If the trace logging LoggerFactory class can be loaded
 * by name, MPassLogger is used; otherwise DevLoggerWrapper writes to android.util.Log.
 */
package com.mpaas.android.dev.helper.utils;

public class DevLoggerFactory {

    public static IDevLoggerWrapper create(){
        return isEnableMpaasLogger() ? new MPassLogger() : new DevLoggerWrapper();
    }

    private static boolean isEnableMpaasLogger() {
        Class loggerFactory = null;
        try {
            loggerFactory = Class.forName("com.alipay.mobile.common.logging.api.LoggerFactory");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return loggerFactory != null;
    }

}
