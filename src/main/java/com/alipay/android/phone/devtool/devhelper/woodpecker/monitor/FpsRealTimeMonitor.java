/*
 * Measures frames per second from Choreographer frame timestamps on the UI thread and hands each
 * reading to a bounded queue for other threads to consume. A self-reposting frame callback
 * collects timestamps into a window. Once a frame arrives more than 200 ms after the window start,
 * calculateFPS turns the collected timestamps into one reading and a new window begins at that
 * frame. start and stop must run on the UI thread, because the callback shares these fields
 * without locking.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.os.Build;
import android.view.Choreographer;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.Calculation;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.FPSConfig;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 实现FPS监控，用于实时采集FPS
 *
 */
public class FpsRealTimeMonitor {

    private boolean isMonitorOn  = false;

    private long startSampleTimeInNs = 0;
    /**
     * Typed as Object and created lazily, so the Choreographer type is only touched after the
     * API-level check passes.
     */
    private Object frameCallback;
    private final List<Long> frameCallbackInvokeTime = new ArrayList<>();
    /**
     * 200 ms expressed in nanoseconds, the length of one sampling window.
     */
    private static final int SAMPLE_TIME_INTERVAL_IN_NANOS = 200000000;
    /**
     * Holds at most 100 readings, and put waits while it is full, so a consumer must keep taking
     * values from getBlockingQueue.
     */
    private final BlockingQueue<Float> mBlockingQueue = new ArrayBlockingQueue<>(100);

    private static class SingletonHolder {
        private static final FpsRealTimeMonitor INSTANCE = new FpsRealTimeMonitor();
    }

    private FpsRealTimeMonitor() {
    }

    public static FpsRealTimeMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isMonitorOn() {
        return isMonitorOn;
    }

    public BlockingQueue<Float> getBlockingQueue() {
        return mBlockingQueue;
    }

    /**
     * 保证在UI线程调用此方法
     */
    public void start() {
        isMonitorOn =  true;
        postFrameCallback();
    }

    /**
     * 保证在UI线程调用此方法
     */
    public void stop() {
        isMonitorOn = false;
        removeFrameCallback();
        startSampleTimeInNs = 0;
        frameCallbackInvokeTime.clear();
    }

    private void calculateFPS() {
        float result = 0.0f;
        // With one or no timestamps there is no span to measure, so 0 is queued.
        if (frameCallbackInvokeTime.size() > 1) {
            //calculate FPS
            List<Integer> droppedFramesArray = Calculation.getDroppedSet(frameCallbackInvokeTime);
            long timeInNS = frameCallbackInvokeTime.get(frameCallbackInvokeTime.size() - 1) - frameCallbackInvokeTime.get(0);
            // The expected frame count is the window length in milliseconds divided by the refresh
            // period; for example, a 192 ms span with a 16 ms period expects 12 frames.
            float framesShouldBeDrawn = Math.round(TimeUnit.MILLISECONDS.convert(timeInNS, TimeUnit.NANOSECONDS) / FPSConfig.deviceRefreshRateInMs);
            int droppedFramesTotal = 0;
            for (int frames : droppedFramesArray) {
                droppedFramesTotal += frames;
            }
            float framesActuallyDrawn = framesShouldBeDrawn - droppedFramesTotal;
            // Scales the refresh rate by the fraction of expected frames actually drawn;
            // continuing the example at 60 Hz with 3 dropped frames gives 60 / 12 * 9 = 45.
            result = (FPSConfig.refreshRate / framesShouldBeDrawn) * framesActuallyDrawn;
        } else {
            DevLogger.error(WoodpeckerConstants.TAG, "no frame is drawn in last sample time interval!!!!!");
        }
        try {
            mBlockingQueue.put(result);
        } catch (InterruptedException e) {
        }
    }

    private boolean validateSdkLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private void postFrameCallback() {
        if (validateSdkLevel()) {
            if (frameCallback == null) {
                frameCallback = new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        if(startSampleTimeInNs == 0){
                            startSampleTimeInNs = frameTimeNanos;
                        }

                        // The frame that closes a window is added after the clear, so it becomes
                        // the first timestamp of the next window.
                        if((frameTimeNanos-startSampleTimeInNs) > SAMPLE_TIME_INTERVAL_IN_NANOS){
                            calculateFPS();
                            frameCallbackInvokeTime.clear();
                            startSampleTimeInNs = frameTimeNanos;
                        }
                        frameCallbackInvokeTime.add(frameTimeNanos);
                        performPostFrameCallback(this);
                    }
                };
            }
            performPostFrameCallback(frameCallback);
        }
    }

    private void performPostFrameCallback(Object fc) {
        if (fc != null && validateSdkLevel() && fc instanceof Choreographer.FrameCallback) {
            Choreographer.getInstance().postFrameCallback((Choreographer.FrameCallback) fc);
        }
    }

    private void removeFrameCallback() {
        if (frameCallback != null && validateSdkLevel() && frameCallback instanceof Choreographer.FrameCallback) {
            Choreographer.getInstance().removeFrameCallback((Choreographer.FrameCallback) frameCallback);
        }
    }
}
