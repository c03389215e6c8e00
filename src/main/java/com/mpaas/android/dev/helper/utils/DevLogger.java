/*
 * Static logging front end that builds its IDevLoggerWrapper through DevLoggerFactory on first
 * use. It then forwards each call to that wrapper at the matching level.
 */
package com.mpaas.android.dev.helper.utils;

public class DevLogger {

    private static volatile IDevLoggerWrapper wrapper;

    public static void error(String tag, String msg, Throwable... throwables) {
        init();
        wrapper.error(tag, msg, throwables);
    }

    private static void init() {
        if (wrapper == null) {
            synchronized (DevLogger.class) {
                wrapper = DevLoggerFactory.create();
            }
        }
    }

    public static void warn(String tag, String msg) {
        init();
        wrapper.warn(tag, msg);
    }

    public static void warn(String tag, Throwable t){
        init();
        // Only the message of t is logged, not its stack trace, and t must not be null.
        wrapper.warn(tag, t.getMessage());
    }

    public static void debug(String tag, String msg) {
        init();
        wrapper.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        init();
        wrapper.info(tag, msg);
    }


    /**
     * Calls made without throwables pass an empty array, so this placeholder Exception reaches the
     * logger instead of null.
     */
    public static Throwable throwables(Throwable[] throwables) {
        if (throwables == null || throwables.length == 0) {
            return new Exception("no exception");
        }
        // The first given throwable is logged as it is, with its own message and stack trace.
        return throwables[0];
    }

}
