/*
 * Backend that sends each level to the trace logger from LoggerFactory.getTraceLogger(), which is
 * looked up on every call. error and warn pass the first throwable or the placeholder from
 * DevLogger.throwables. debug and info pass only tag and message, so any throwables given to them
 * are not logged.
 */
package com.mpaas.android.dev.helper.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

class MPassLogger implements IDevLoggerWrapper {

    MPassLogger() {
    }

    @Override
    public void error(String tag, String msg, Throwable... throwables) {
        LoggerFactory.getTraceLogger().error(tag, msg, DevLogger.throwables(throwables));
    }

    @Override
    public void warn(String tag, String msg, Throwable... throwables) {
        LoggerFactory.getTraceLogger().warn(tag, msg, DevLogger.throwables(throwables));
    }

    @Override
    public void debug(String tag, String msg, Throwable... throwables) {
        LoggerFactory.getTraceLogger().debug(tag, msg);
    }

    @Override
    public void info(String tag, String msg, Throwable... throwables) {
        LoggerFactory.getTraceLogger().info(tag, msg);
    }

}
