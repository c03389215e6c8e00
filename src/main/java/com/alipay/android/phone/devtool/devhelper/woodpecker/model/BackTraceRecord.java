/*
 * Pairs one stack trace string with the nanosecond times at which it was sampled, and tests
 * whether a frame time falls near any of them. addTimestamp ignores repeated times and trims the
 * list to its newer half once it reaches the cap. isMatchFrameTime compares the frame time against
 * the stored times within one sampling interval.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 调用栈数据
 */
public class BackTraceRecord {

    /**
     * 一次调用栈
     */
    public String       stackTrace;
    /**
     * Kept oldest first, in insertion order, which limitSize relies on; it stays null until the
     * first addTimestamp.
     */
    public List<Long>   timestampNanos;

    public int getTimestampCount() {
        return timestampNanos != null ? timestampNanos.size() : 0;
    }


    /**
     * Synchronized so that concurrent callers do not interleave the check, the add and the trim.
     * The contains check is a linear scan over boxed Long values compared by equals.
     */
    public synchronized void addTimestamp(long time) {
        if (timestampNanos == null) {
            timestampNanos = new ArrayList<>();
        }

        if (!timestampNanos.contains(time)) {
            timestampNanos.add(time);

            limitSize();
        }
    }



    /**
     * Once TRACE_RECORD_MAX_TIMESTAMP (100) entries are reached, the oldest half is removed, e.g. 100 entries drop to 50.
     */
    private void limitSize() {
        if (timestampNanos.size() >= WoodpeckerConstants.TRACE_RECORD_MAX_TIMESTAMP) {
            try {
                Iterator<Long> itr = timestampNanos.iterator();
                int delCount = timestampNanos.size()/2;

                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing inside a for-each loop would raise.
                for (int i=0; itr.hasNext() && i<delCount; i++) {
                    itr.next();
                    itr.remove();
                }
            } catch (Exception ignore) {}
        }
    }


    /**
     * Returns false when no times are stored; a null list throws inside the try and is also
     * reported as false. The first and last entries are tried before the middle ones, which
     * changes only the order of the checks.
     */
    public boolean isMatchFrameTime(long frameTime) {
        try {
            if (timestampNanos.isEmpty()) {
                return false;
            }

            //首或尾命中,我们认为该栈有效
            if (isTimestampNearFrame(frameTime, timestampNanos.get(0)) ||
                    isTimestampNearFrame(frameTime, timestampNanos.get(timestampNanos.size()-1))) {
                return true;
            }

            // Starts at 1 and stops before the last index because both ends were already tested.
            for (int i=1; i<timestampNanos.size()-1; i++) {
                if (isTimestampNearFrame(frameTime, timestampNanos.get(i))) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the two times lie within one sampling interval, TRACE_THREAD_MAX_SLEEP_TIME
     * (8,335,000 ns, about 8.3 ms), of each other in either direction.
     */
    public boolean isTimestampNearFrame(long timeNs, long frameTimeNs) {
        // The test is symmetric, so passing the frame time as timeNs gives the same answer. For
        // example, 100,000,000 ns accepts times from 91,665,000 to 108,335,000 inclusive.
        return timeNs <= WoodpeckerConstants.TRACE_THREAD_MAX_SLEEP_TIME + frameTimeNs &&
                timeNs >= frameTimeNs - WoodpeckerConstants.TRACE_THREAD_MAX_SLEEP_TIME;
    }

}
