/*
 * Samples the main thread's stack on a background thread and keeps a bounded, deduplicated history
 * so a stack can later be found by timestamp. One shared instance owns at most one RecordThread at
 * a time: start replaces any previous thread and stop interrupts it, while the volatile recording
 * flag blocks double starts. Each sample that is not filtered goes to addTrace. addTrace either
 * adds the timestamp to a record with the same text or appends a new record and trims the oldest.
 * getStackTraceAt scans records in insertion order and returns the first that matches the time.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.model.BackTraceRecord;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.SmoothMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ThreadUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackTraceRecorder {
    public static final String TAG = "BackTraceRecorder";
    private RecordThread recordThread;
    /**
     * Oldest records first; copy-on-write lets readers iterate while the sampling thread appends.
     */
    private CopyOnWriteArrayList<BackTraceRecord> stackTraces = new CopyOnWriteArrayList<BackTraceRecord>();
    /**
     * trace min 120Hz
     */
    private long traceInterval = WoodpeckerConstants.TRACE_THREAD_MAX_SLEEP_TIME;
    private int maxEntry = WoodpeckerConstants.TRACE_RECORD_MAX_ENTRY;
    /**
     * A stack containing either string is dropped: the first marks a main thread idle in its
     * message queue, the second frames of SmoothMonitor.
     */
    private String[] filterTraces = new String[]{"android.os.MessageQueue.nativePollOnce", SmoothMonitor.class.getCanonicalName()};

    private volatile boolean recording = false;

    private BackTraceRecorder() {
    }

    public void startIfNot() {
        if (!recording) {
            start();
        }
    }

    public void start() {
        if (!recording) {
            Log.i(TAG, "stackTraceRecorder init");
            // Stops a thread left running, e.g. after setRecording(false) cleared the flag without
            // stopping it, so only one sampler runs.
            stopRecordThread();
            recording = true;
            recordThread = new RecordThread(this);
            recordThread.start();
        }
    }

    public void stop() {
        Log.i(TAG, "getStackTraceAt stop");
        recording = false;
        stopRecordThread();
    }

    private void stopRecordThread() {
        try {
            if (recordThread != null) {
                recordThread.stopRecord();
                recordThread = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized so the duplicate search and the append act as one step; empty stacks are
     * ignored. Example: the same stack sampled at t1 and t2 gives one record holding both
     * timestamps.
     */
    public synchronized void addTrace(long timestamp, String stackTrace) {
        if (TextUtils.isEmpty(stackTrace)) {
            return;
        }
        boolean isExist = false;
        for (BackTraceRecord record : stackTraces) {
            if (TextUtils.equals(record.stackTrace, stackTrace)) {
                isExist = true;
                record.addTimestamp(timestamp);
                break;
            }
        }
        if (!isExist) {
            BackTraceRecord newRecord = new BackTraceRecord();
            newRecord.addTimestamp(timestamp);
            newRecord.stackTrace = stackTrace;
            stackTraces.add(newRecord);
            limitStackTrace();
        }
    }

    private void limitStackTrace() {
        // Keeps at most maxEntry records by removing the oldest surplus; e.g. maxEntry 3 with 5
        // records drops the first 2.
        if (stackTraces.size() >= maxEntry) {
            int size = stackTraces.size() - maxEntry;
            if (size > 0) {
                stackTraces.subList(0, size).clear();
            }
        }
    }

    /**
     * Returns an empty string, not null, when no record matches.
     */
    public String getStackTraceAt(long time) {
        String ret = "";
        for (BackTraceRecord record : stackTraces) {
            if (record.isMatchFrameTime(time)) {
                ret = record.stackTrace;
                break;
            }
        }
        return ret;
    }

    public String getRecentStackTrace() {
        // Uses System.nanoTime, the same clock the sampler stamps records with.
        return getStackTraceAt(System.nanoTime());
    }

    private boolean shouldFilter(String stackTrace) {
        boolean filter = false;
        for (String item : filterTraces) {
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains(item)) {
                filter = true;
                break;
            }
        }
        return filter;
    }

    /**
     * Only changes the flag; it neither starts nor stops the sampling thread.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public CopyOnWriteArrayList<BackTraceRecord> getStackTraces() {
        return stackTraces;
    }

    public long getTraceInterval() {
        return traceInterval;
    }

    private static BackTraceRecorder instance;

    /**
     * Creates the single instance on first use; synchronized so concurrent first calls get the
     * same one.
     */
    public static synchronized BackTraceRecorder getInstance() {
        if (instance == null) {
            instance = new BackTraceRecorder();
        }
        return instance;
    }

    private static class RecordThread extends Thread {
        private BackTraceRecorder recorder;
        private long lastTimestamp;

        public RecordThread(BackTraceRecorder recorder) {
            this.recorder = recorder;
        }

        public void stopRecord() {
            // Only interrupts; run sees the flag and exits later, so the thread may still be
            // running when this returns.
            interrupt();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            // Zero makes the first elapsed value large, so the first pass samples at once.
            lastTimestamp = 0;
            while (!isInterrupted()) {
                try {
                    long timestamp = System.nanoTime();
                    long elapsed = timestamp - lastTimestamp;
                    if (elapsed >= recorder.getTraceInterval()) {
                        // Captures the stacks of all live threads; the loop keeps only the main
                        // looper's thread.
                        Map<Thread, StackTraceElement[]> map = getAllStackTraces();
                        for (Thread thread : map.keySet()) {
                            if (thread != Looper.getMainLooper().getThread()) {
                                continue;
                            }
                            String content = WoodpeckerUtil.stackTraceToString(map.get(thread));
                            if (!recorder.shouldFilter(content)) {
                                recorder.addTrace(timestamp, content);
                            }
                            // Stops after the main thread, whether or not its stack was filtered
                            // out.
                            break;
                        }
                        lastTimestamp = timestamp;
                    } else {
                        // Not yet due: waits in ThreadUtil for the rest of the interval.
                        ThreadUtil.sleepToNextTrace(elapsed, recorder.getTraceInterval());
                    }
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                    // The interrupt status is set again so the while check ends the loop.
                    interrupt();
                }
            }
            Log.w(TAG, "stack trace thread exit by interrupt");
        }
    }
}
