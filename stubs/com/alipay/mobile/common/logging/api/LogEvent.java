// Stand-in for the host logging API's LogEvent: one appended log line.
package com.alipay.mobile.common.logging.api;

public class LogEvent {
    private final String message;

    public LogEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
