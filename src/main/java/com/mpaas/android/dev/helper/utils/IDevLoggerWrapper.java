/*
 * Level-by-level logging contract that DevLogger forwards to, implemented by DevLoggerWrapper and
 * MPassLogger.
 */
package com.mpaas.android.dev.helper.utils;

public interface IDevLoggerWrapper {

    void error(String tag, String msg, Throwable... throwables);

    void warn(String tag, String msg, Throwable... throwables);

    void debug(String tag, String msg, Throwable... throwables);

    void info(String tag, String msg, Throwable... throwables);
}
