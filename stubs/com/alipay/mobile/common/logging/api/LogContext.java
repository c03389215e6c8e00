// Stand-in for the host logging API's log context: where (behaviour) log lines are appended; the
// listener set here is told of each line.
package com.alipay.mobile.common.logging.api;

public class LogContext {
    private volatile LogAppenderistener listener;

    public void setLogAppenderistener(LogAppenderistener listener) {
        this.listener = listener;
    }

    /** Host side: appends a log line and tells the listener. */
    public void appendLog(String message) {
        LogAppenderistener current = listener;
        if (current != null) {
            current.onLogAppend(new LogEvent(message));
        }
    }
}
