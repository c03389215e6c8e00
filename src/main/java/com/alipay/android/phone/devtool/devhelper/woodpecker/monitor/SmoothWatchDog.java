/*
 * Detects main-thread stalls from a background WatchThread. Each round posts a WatchChecker to the
 * main looper, then samples the main thread's stack once per trace interval until the checker has
 * run. If the checker was late by at least the jank interval, or never ran within TIMEOUT, the
 * collected traces become a JankFrame sent through MonitorHelper.notifyEvent. onStart and onStop
 * create and interrupt the thread, guarded by the volatile watching flag.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.model.BackTraceItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ThreadUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.ArrayList;
import java.util.List;

public class SmoothWatchDog extends BaseSmoothWatcher {

    /**
     * 5,000,000,000 ns, so 5 seconds of System.nanoTime. A round whose checker has not run by then
     * ends with jank still true.
     */
    public final static long TIMEOUT = 5000000000L;
    private long traceInterval = WoodpeckerConstants.WATCHDOG_TRACE_INTERVAL_NANO;
    private WatchThread watchThread;
    /**
     * A sample whose trace contains either string is dropped, such as the main thread idling in
     * nativePollOnce.
     */
    private String[] filterTraces = {"android.os.MessageQueue.nativePollOnce", SmoothMonitor.class.getCanonicalName()};

    private volatile boolean watching = false;

    public SmoothWatchDog() {
    }

    @Override
    protected void onStart() {
        // Creates a thread only when not already watching. Any leftover thread is interrupted
        // first so two watch threads do not run together.
        if (!watching) {
            stopWatchThread();
            watching = true;
            watchThread = new WatchThread(this);
            watchThread.start();
        }
    }

    @Override
    protected void onStop() {
        watching = false;
        stopWatchThread();
    }


    /**
     * Only interrupts; it does not join, so the old thread may still finish its current step.
     */
    private void stopWatchThread() {
        try {
            if (watchThread != null) {
                watchThread.stopWatch();
                watchThread = null;
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * A null or empty trace is never filtered; any substring match with a filter entry filters it.
     */
    private boolean shouldFilter(String s) {
        boolean filter = false;
        for (String f : filterTraces) {
            if (!TextUtils.isEmpty(s) && s.contains(f)) {
                filter = true;
                break;
            }
        }
        return filter;
    }

    /**
     * Changes the flag without starting or stopping the thread.
     */
    public void setWatching(boolean watching) {
        this.watching = watching;
    }

    public long getTraceInterval() {
        return traceInterval;
    }

    public long getJankInterval() {
        return WoodpeckerConstants.JANK_FRAME_NANO;// 15 帧
    }

    private static class WatchThread extends Thread {

        private SmoothWatchDog watchDog;
        private Handler uiHandler;
        /**
         * Written on the main thread by WatchChecker and read on the watch thread, hence volatile.
         */
        private volatile boolean checkComplete;
        /**
         * Touched only on the watch thread and cleared after each round.
         */
        private List<BackTraceItem> backTraces;

        public WatchThread(SmoothWatchDog watchDog) {
            this.watchDog = watchDog;
            this.uiHandler = new Handler(Looper.getMainLooper());
            backTraces=new ArrayList<>();
        }

        public void stopWatch() {
            interrupt();
        }

        private void postChecker() {
            // Reset before posting; otherwise a true left from the previous round would end the
            // new round at once.
            checkComplete = false;
            uiHandler.post(new WatchChecker(this));
        }

        public void setCheckerComplete() {
            checkComplete = true;
        }

        private boolean isCheckerComplete() {
            return checkComplete;
        }


        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            try {
                runWatchLoop();
            } catch (InterruptedException e) {
                interrupt();
            } catch (Throwable ex) {
                DevLogger.warn(WoodpeckerConstants.TAG, ex);
            }
            Log.w(WoodpeckerConstants.TAG, "stack trace thread exit by interrupt");
        }

        private void runWatchLoop() throws InterruptedException {

            // One round per posted checker; jankLastNano marks when the checker was posted.
            while (!isInterrupted()) {
                postChecker();
                boolean jank = true;
                long traceInterval = watchDog.getTraceInterval();
                long now = System.nanoTime();
                long jankLastNano = now;
                long traceLastNano = now;
                long traceDelta = 0L;
                long jankDelta = 0L;

                while (jankDelta < TIMEOUT) {
                    // An interrupt during a round suppresses its jank report.
                    if (isInterrupted()) {
                        jank = false;
                        break;
                    }

                    while (traceDelta < traceInterval) {
                        ThreadUtil.sleepToNextTrace(traceDelta, traceInterval);
                        now = System.nanoTime();
                        traceDelta = now - traceLastNano;
                    }
                    traceLastNano = now;
                    // The excess beyond one interval is what the next sleepToNextTrace call
                    // receives; after that, traceDelta is measured again from traceLastNano.
                    traceDelta -= traceInterval;
                    boolean checkerComplete = isCheckerComplete();
                    // Checker not yet run means the main thread is still busy, so its stack is
                    // captured and jankDelta extended to now. jankDelta only advances at such
                    // samples.
                    if (!checkerComplete) {
                        //capture stackTraceToString
                        appendBackTrace();
                        //get next backtrace slot
                        now = System.nanoTime();
                        jankDelta = now - jankLastNano;
                    } else {
                        // A checker that finished before the first sample leaves jankDelta at 0,
                        // so that round reports no jank.
                        jank = (jankDelta >= watchDog.getJankInterval());
                        break;
                    }

                }

                //if jank, must notify
                if (jank) {
                    JankFrame jf = new JankFrame();
                    // Elapsed time since the post divided by the per-frame interval, truncated:
                    // 2.5 frame intervals give 2.
                    jf.frameCount = (int) ((System.nanoTime()-jankLastNano)/  WoodpeckerConstants.INTERVAL_PER_FRAME_NANO);
                    jf.update(backTraces);
                    Log.w("SmoothWatchDog", "jank frame caught: " + jf.frameCount + ", trace item=" + jf.traceItems.size()+", backTraces count="+backTraces.size());
                    MonitorEvent evt = new MonitorEvent();
                    evt.name = MonitorEvent.EVENT_JANK_FRAME;
                    evt.timestamp= System.currentTimeMillis();
                    evt.level = MonitorEvent.LEVEL_HIGH;
                    evt.data = jf;
                    MonitorHelper.notifyEvent(evt);
                }
                backTraces.clear();
            }
        }
        private void appendBackTrace(){
            // The array is half again as large as activeCount to leave room for threads started
            // before enumerate. If the main thread is not in this thread group, nothing is
            // recorded.
            ThreadGroup tg = Thread.currentThread().getThreadGroup();
            int count = tg.activeCount();
            Thread[] threads = new Thread[count + count / 2];
            count = tg.enumerate(threads);
            Thread uiThread = null;
            for (int i = 0; i < count; i++) {
                if (threads[i] == Looper.getMainLooper().getThread()) {
                    uiThread = threads[i];
                    break;
                }
            }
            String stackTrace = "";
            if (uiThread != null) {
                stackTrace = WoodpeckerUtil.stackTraceToString(uiThread.getStackTrace());
            }
            if (uiThread != null && !watchDog.shouldFilter(stackTrace)) {
                BackTraceItem item = new BackTraceItem();
                item.frameCount = 1;
                item.traceIndex = 0;
                item.stackTrace = stackTrace;
                backTraces.add(item);
            }
        }

    }

    /**
     * Runs on the main looper only after the messages queued before it, so its running marks when
     * the main thread became free.
     */
    private static class WatchChecker implements Runnable {
        private WatchThread watchThread;
        public WatchChecker(WatchThread wt) {
            this.watchThread = wt;
        }

        @Override
        public void run() {
            if (watchThread != null) {
                watchThread.setCheckerComplete();
            }
        }
    }


}
