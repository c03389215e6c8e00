/*
 * Default backend that writes each level to android.util.Log. Every method passes
 * DevLogger.throwables(throwables), so the first throwable is logged with the message, or a
 * placeholder "no exception" Exception when none is given.
 */
package com.mpaas.android.dev.helper.utils;

import android.util.Log;

class DevLoggerWrapper implements IDevLoggerWrapper {

    DevLoggerWrapper(){

    }

    @Override
    public void error(String tag, String msg, Throwable... throwables) {
        Log.e(tag, msg, DevLogger.throwables(throwables));
    }

    @Override
    public void warn(String tag, String msg, Throwable... throwables) {
        Log.w(tag, msg, DevLogger.throwables(throwables));
    }

    @Override
    public void debug(String tag, String msg, Throwable... throwables) {
        Log.d(tag, msg, DevLogger.throwables(throwables));
    }

    @Override
    public void info(String tag, String msg, Throwable... throwables) {
        Log.i(tag, msg, DevLogger.throwables(throwables));
    }
}
