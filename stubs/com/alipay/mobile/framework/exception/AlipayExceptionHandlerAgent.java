// Stand-in for the host framework's default crash agent: logs the crash and leaves it unhandled
// (returns false), so the framework handler passes it on to the previous default handler.
package com.alipay.mobile.framework.exception;

import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class AlipayExceptionHandlerAgent implements LauncherApplicationAgent.ExceptionHandlerAgent {
    private static final AlipayExceptionHandlerAgent INSTANCE = new AlipayExceptionHandlerAgent();

    public static AlipayExceptionHandlerAgent getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean uncaughtException(Thread thread, Throwable throwable) {
        Log.e("FwkExceptionHandler", "uncaught exception in thread " + thread.getName(), throwable);
        return false;
    }
}
