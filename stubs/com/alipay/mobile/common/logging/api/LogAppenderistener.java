// Stand-in for the host logging API's appender listener (the name's spelling is the host's): told
// of each log line appended to the log context.
package com.alipay.mobile.common.logging.api;

public interface LogAppenderistener {
    void onLogAppend(LogEvent logEvent);
}
