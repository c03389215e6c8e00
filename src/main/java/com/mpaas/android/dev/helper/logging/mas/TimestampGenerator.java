package com.mpaas.android.dev.helper.logging.mas;

/**
 * The record's time field: the current time in milliseconds since the epoch.
 */
public class TimestampGenerator extends AbstractGenerator {

    @Override
    public String fieldValue() {
        // Wall-clock time. It gives a new value on each call and can go backwards if the device
        // clock is changed.
        return String.valueOf(System.currentTimeMillis());
    }
}
