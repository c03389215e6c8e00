/*
 * Samples frame timestamps through a Choreographer callback kept in static state. open enables it,
 * start posts the callback only when opened, and each frame appends its time in nanoseconds to the
 * current window. When a frame comes more than 200 ms after the window began, a copy of the times
 * goes to Calculation, and BAD or MEDIUM results are logged with the current activityInfo.
 * setActivityInfo refreshes a timestamp; the callback stops itself when that is over 2 seconds
 * old. stop and close clear the window.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * fps监测
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FPSMonitorHelper {
    private static final String TAG = "FPSMonitor";

    /**
     * Created on the first post and reused afterwards; typed Object and cast only after the SDK
     * check.
     */
    private static Object frameCallback;

    private static boolean opened = false;

    /**
     * Frame time in ns at which the current window began; 0 means no window is open and the next
     * frame opens one.
     */
    private static long startSampleTimeInNs = 0L;

    private static List<Long> dataSet = new ArrayList<>();

    private static String activityInfo = null;

    /**
     * Wall-clock ms of the last setActivityInfo. With the initial 0, the first frame after start
     * stops sampling at once, so set this before start.
     */
    private static long time = 0;

    public static String getActivityInfo() {
        return activityInfo;
    }

    public static synchronized void setActivityInfo(String info, long nowTime) {
        time = nowTime;
        activityInfo = info;
    }

    /**
     * Does nothing until open() has been called. Choreographer.getInstance is per thread, so post
     * from a Looper thread; stop removes the callback from the calling thread's Choreographer and
     * so must run on that same thread.
     */
    public static void start() {
        if (isOpened()) {
            postFrameCallback();
        }
    }

    public static void stop() {
        removeFrameCallback();
        startSampleTimeInNs = 0L;
        dataSet.clear();
    }

    public static void open() {
        opened = true;
    }

    public static void close() {
        opened = false;
        stop();
    }

    public static boolean isOpened() {
        return opened;
    }

    private static boolean isFinishedWithSample(long frameTimeNanos) {
        // With the window starting at 1,000,000,000 ns, a frame at 1,200,000,001 ns exceeds the
        // 200,000,000 ns gap, so the window closes.
        return (frameTimeNanos - startSampleTimeInNs) > FPSConfig.getSampleTimeInNs();
    }

    private static void collectSampleAndSend(long frameTimeNanos) {
        // The copy goes to the calculation. The triggering frame then opens the next window, and
        // doFrame adds it there.
        List<Long> dataSetCopy = new ArrayList<>(dataSet);
        showData(dataSetCopy);
        dataSet.clear();
        startSampleTimeInNs = frameTimeNanos;
    }

    private static void showData(List<Long> dataSet) {
        List<Integer> droppedSet = Calculation.getDroppedSet(dataSet);
        AbstractMap.SimpleEntry<Calculation.Metric, Long> answer = Calculation.calculateMetric(dataSet, droppedSet);
        // Only BAD and MEDIUM results are logged, each with its value and the current
        // activityInfo.
        if (answer.getKey() == Calculation.Metric.BAD) {
            DevLogger.debug(TAG, "BAD");
            DevLogger.debug(TAG, answer.getValue() + " " + activityInfo);
        } else if (answer.getKey() == Calculation.Metric.MEDIUM) {
            DevLogger.debug(TAG, "MEDIUM");
            DevLogger.debug(TAG, answer.getValue() + " " + activityInfo);
        }
    }

    /**
     * Matches by substring, so any appId containing one of these digit strings maps to that class.
     * The checks run in order, and the result is null when none matches.
     */
    public static String findClassNameByAppid(String appId) {
        String className = null;

        if (appId.contains("20000002")) {
            className = "com.alipay.android.phone.home.widget.HomeWidgetGroup";
        } else if (appId.contains("20000238")) {
            className = "com.alipay.android.phone.discovery.o2ohome.O2oWidgetGroup";
        } else if (appId.contains("20000217")) {
            className = "com.alipay.mobile.socialwidget.ui.SocialHomePage";
        } else if (appId.contains("20000004")) {
            className = "com.alipay.android.widgets.asset.AssetWidgetGroup";
        }

        return className;
    }

    private static boolean validateSdkLevel() {
        // Choreographer.FrameCallback exists from API 16 (JELLY_BEAN) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static void postFrameCallback() {
        if (validateSdkLevel()) {
            if (frameCallback == null) {
                frameCallback = new Choreographer.FrameCallback() {

                    @Override
                    public void doFrame(long frameTimeNanos) {
                        // Sampling stops after 2 seconds without an activity update, until the
                        // next update starts it again.
                        if (System.currentTimeMillis() - time > 2000) {
                            stop();
                            return;
                        }

                        if (startSampleTimeInNs == 0L) {
                            startSampleTimeInNs = frameTimeNanos;
                        }

                        //if finished Frame with Sample
                        //send data and calculate
                        if (isFinishedWithSample(frameTimeNanos)) {

                            collectSampleAndSend(frameTimeNanos);
                        }

                        dataSet.add(frameTimeNanos);

                        // A posted callback fires only once, so each frame re-posts it to keep
                        // sampling.
                        performPostFrameCallback(this);
                    }
                };
            }

            performPostFrameCallback(frameCallback);
        }
    }

    private static void performPostFrameCallback(Object callback) {
        if (callback != null && validateSdkLevel() && callback instanceof Choreographer.FrameCallback) {
            Choreographer.getInstance().postFrameCallback((Choreographer.FrameCallback) callback);
        }
    }

    private static void removeFrameCallback() {
        if (frameCallback != null && validateSdkLevel() && frameCallback instanceof Choreographer.FrameCallback) {
            Choreographer.getInstance().removeFrameCallback((Choreographer.FrameCallback) frameCallback);
        }
    }
}
