/*
 * Detects jank by hooking the Choreographer frame callback. Each frame compares its timestamp with
 * the previous one. When the gap reaches the jank threshold, it builds a JankFrame from stack
 * traces that BackTraceRecorder sampled over that gap and sends it as a high-level monitor event.
 * The callback reposts itself each frame while the watcher is started, so stopping both removes it
 * and breaks the chain.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.BackTraceRecorder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;

/**
 * 基于Choreographer 检测卡顿
 */
public class ChoreographerSmoothWatcher extends BaseSmoothWatcher {

    private CustomFrameCallback frameCallback;

    public ChoreographerSmoothWatcher(){
        frameCallback = new CustomFrameCallback(this);
    }

    @Override
    public void onStart() {
        // The recorder must already be sampling before frames are checked, because JankFrame reads
        // the stack traces it captured during the gap.
        BackTraceRecorder.getInstance().startIfNot();
        frameCallback.postNextFrame();
    }

    @Override
    public void onStop() {
        frameCallback.stop();
        BackTraceRecorder.getInstance().stop();
    }

    /**
     * Choreographer 回调接口
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static class CustomFrameCallback implements Choreographer.FrameCallback {
        private ChoreographerSmoothWatcher watcher;
        private long lastFrameTs;

        // 卡顿判定阈值，单位纳秒
        private long interval = WoodpeckerConstants.JANK_FRAME_NANO;

        public CustomFrameCallback(ChoreographerSmoothWatcher watcher){
            this.watcher = watcher;
            interval = WoodpeckerConstants.JANK_FRAME_NANO;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if(watcher.isStarted()){
                handleFrame(frameTimeNanos);
                // Reposting only while started ends the chain after stop. While paused, frames
                // keep flowing, so lastFrameTs stays current and resume does not report the paused
                // span as jank.
                postNextFrame();
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void postNextFrame() {
            Choreographer.getInstance().postFrameCallback(this);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void stop(){
            Choreographer.getInstance().removeFrameCallback(this);
            lastFrameTs = 0;
        }

        private void handleFrame(long frameTimeNanos){
            // A zero lastFrameTs marks that there is no previous frame; seeding it with the
            // current time makes the first gap zero, so that frame is never reported.
            if (lastFrameTs == 0) {
                lastFrameTs = frameTimeNanos;
            }

            if (watcher.isRunning()) {
                long dtInterval = frameTimeNanos - lastFrameTs;
                if (dtInterval >= interval) {
                    handleJankFrame(frameTimeNanos);
                }
            }
            // Updated only after the jank check, because handleJankFrame uses the previous
            // timestamp as the start of the gap.
            lastFrameTs = frameTimeNanos;
        }

        private void handleJankFrame(long frameTimeNanos){
            JankFrame jankFrame = new JankFrame();
            jankFrame.update(lastFrameTs, frameTimeNanos);

            MonitorEvent evt = new MonitorEvent();
            evt.name = MonitorEvent.EVENT_JANK_FRAME;
            evt.timestamp = System.currentTimeMillis();
            evt.level = MonitorEvent.LEVEL_HIGH;
            evt.data = jankFrame;
            MonitorHelper.notifyEvent(evt);
        }
    }
}
