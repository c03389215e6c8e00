// Stand-in for the host framework's uncaught-exception handler: the default handler of the
// process, handing each crash to its ExceptionHandlerAgent field (which a bundle may replace by
// reflection) and to the previous default handler when the agent leaves it unhandled.
package com.alipay.mobile.core.exception;

import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.exception.AlipayExceptionHandlerAgent;

public class FrameworkExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final FrameworkExceptionHandler INSTANCE = new FrameworkExceptionHandler();

    private volatile LauncherApplicationAgent.ExceptionHandlerAgent exceptionHandlerAgent;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static FrameworkExceptionHandler getInstance() {
        return INSTANCE;
    }

    /** Host side: resets the agent to the default one and becomes the default handler. */
    public synchronized void install() {
        exceptionHandlerAgent = AlipayExceptionHandlerAgent.getInstance();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        boolean handled = false;
        LauncherApplicationAgent.ExceptionHandlerAgent agent = exceptionHandlerAgent;
        if (agent != null) {
            try {
                handled = agent.uncaughtException(thread, throwable);
            } catch (Throwable t) {
                Log.e("FwkExceptionHandler", "exception agent failed", t);
            }
        }
        if (!handled && previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
