package com.mpaas.android.dev.helper.utils;

/**
 * Every level takes optional throwables, though callers may pass none.
 */
public interface IDevLoggerWrapper {

    void error(String tag, String msg, Throwable... objects);

    void warn(String tag, String msg, Throwable... objects);

    void debug(String tag, String msg, Throwable... objects);

    void info(String tag, String msg, Throwable... objects);
}
