/*
 * Fixed thresholds for frame-drop sampling. The 200 ms sample window becomes 200,000,000 ns in
 * getSampleTimeInNs, for comparison with Choreographer frame times.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Config values for the fps drop calculation.
 */
public final class FPSConfig implements Serializable {

    public static final float deviceRefreshRateInMs = 16.6f;
    public static final float refreshRate = 60f; // device fps
    public static final long sampleTimeInMs = 200;   // 200ms
    public static final float redFlagPercentage = 0.2f;
    public static final float yellowFlagPercentage = 0.05f;

    public static long getSampleTimeInNs() {
        return TimeUnit.NANOSECONDS.convert(sampleTimeInMs, TimeUnit.MILLISECONDS);
    }
}
