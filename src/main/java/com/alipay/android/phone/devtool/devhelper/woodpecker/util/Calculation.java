package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Frame-drop arithmetic for one sample window of Choreographer frame timestamps (nanoseconds),
 * with the thresholds of FPSConfig.
 */
public final class Calculation {

    /**
     * Quality of a sample window: BAD when at least FPSConfig.redFlagPercentage of the expected
     * frames were dropped, MEDIUM from FPSConfig.yellowFlagPercentage, otherwise GOOD.
     */
    public enum Metric {
        GOOD, BAD, MEDIUM
    }

    private Calculation() {
    }

    /**
     * One entry per gap between consecutive frames that is longer than one refresh interval: the
     * number of frames skipped in that gap. A gap of about 33 ms at 16.6 ms per frame gives 1.
     */
    public static List<Integer> getDroppedSet(List<Long> frameTimesNanos) {
        List<Integer> droppedSet = new ArrayList<>();
        if (frameTimesNanos == null || frameTimesNanos.size() < 2) {
            return droppedSet;
        }
        // The threshold uses the rounded interval: 16.67 ms becomes 17 ms, so only gaps longer
        // than 17 ms are examined.
        long refreshRateInMs = Math.round(FPSConfig.deviceRefreshRateInMs);
        long previous = frameTimesNanos.get(0);
        for (int i = 1; i < frameTimesNanos.size(); i++) {
            long current = frameTimesNanos.get(i);
            float diffInMs = (current - previous) / (float) TimeUnit.MILLISECONDS.toNanos(1);
            if (diffInMs > refreshRateInMs) {
                // A 50 ms gap at 16.67 ms gives round(3.0) - 1 = 2, and a 33 ms gap gives
                // round(1.98) - 1 = 1. A 20 ms gap gives 0 and is not recorded.
                int dropped = Math.round(diffInMs / FPSConfig.deviceRefreshRateInMs) - 1;
                if (dropped > 0) {
                    droppedSet.add(dropped);
                }
            }
            previous = current;
        }
        return droppedSet;
    }

    /**
     * Rates a window and computes its fps with the formula of FpsRealTimeMonitor: the frames that
     * should have been drawn in the window, less the dropped ones, scaled to FPSConfig.refreshRate.
     * A window with fewer than two frames has no duration and rates GOOD with 0 fps.
     */
    public static AbstractMap.SimpleEntry<Metric, Long> calculateMetric(List<Long> dataSet, List<Integer> droppedSet) {
        if (dataSet == null || dataSet.size() < 2) {
            return new AbstractMap.SimpleEntry<>(Metric.GOOD, 0L);
        }
        long timeInNs = dataSet.get(dataSet.size() - 1) - dataSet.get(0);
        // toMillis truncates. A 1 s window at 16.67 ms gives 60 expected frames.
        long framesShouldBeDrawn = Math.round(TimeUnit.NANOSECONDS.toMillis(timeInNs) / FPSConfig.deviceRefreshRateInMs);
        // A window shorter than about half an interval rounds to zero expected frames.
        if (framesShouldBeDrawn <= 0) {
            return new AbstractMap.SimpleEntry<>(Metric.GOOD, 0L);
        }
        int droppedTotal = 0;
        if (droppedSet != null) {
            for (int dropped : droppedSet) {
                droppedTotal += dropped;
            }
        }
        // Clamped at zero when the drops outnumber the expected frames.
        long framesDrawn = Math.max(0, framesShouldBeDrawn - droppedTotal);
        // With refreshRate 60, 60 expected frames and 6 dropped, this gives 60 / 60 * 54 = 54 fps.
        long fps = Math.round(FPSConfig.refreshRate / framesShouldBeDrawn * framesDrawn);

        // A fraction of the expected frames, e.g. 6 / 60 = 0.1. It can exceed 1 when drops
        // outnumber the expected frames.
        float droppedPercentage = droppedTotal / (float) framesShouldBeDrawn;
        Metric metric;
        // The red threshold is tested first, so a window past both thresholds rates BAD.
        if (droppedPercentage >= FPSConfig.redFlagPercentage) {
            metric = Metric.BAD;
        } else if (droppedPercentage >= FPSConfig.yellowFlagPercentage) {
            metric = Metric.MEDIUM;
        } else {
            metric = Metric.GOOD;
        }
        return new AbstractMap.SimpleEntry<>(metric, fps);
    }
}
