/*
 * Registers an IdleHandler on the constructing thread's message queue that stamps the uptime each
 * time that queue goes idle. waitForIdle then blocks the caller under mLock until timeoutMillis
 * has passed since the latest stamp, or throws once globalTimeoutMillis has passed since the call
 * began. removeIdleHandler must run on the same thread, since Looper.myQueue() resolves per
 * thread.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

/**
 * UI操作Idle，主线程 MessageQueue
 *
 */
public class WaitFor {
    private volatile long mLastEventTimeMillis;
    private final Object mLock = new Object();

    private final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            // Returning true keeps the handler registered, so every later idle refreshes the stamp
            // until removeIdleHandler runs.
            mLastEventTimeMillis = SystemClock.uptimeMillis();
            return true;
        }
    };

    public WaitFor() {
        Looper.getMainLooper();
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Waits for the system to be idle.
     *
     * @param timeoutMillis The timeout in milliseconds.
     * @param globalTimeoutMillis The global timeout in milliseconds
     * @throws TimeoutException if the idle state was not reached
     *     but the global timeout was exceeded.
     */
    public void waitForIdle(long timeoutMillis, long globalTimeoutMillis)
            throws TimeoutException {
        synchronized (mLock) {
            final long start = SystemClock.uptimeMillis();
            // A stamp of zero or less means no idle has been recorded yet, so the idle window
            // counts from this call.
            if (mLastEventTimeMillis <= 0) {
                // Idle now!
                mLastEventTimeMillis = start;
            }
            while (true) {
                final long now = SystemClock.uptimeMillis();
                final long elapsedGlobalTimeout = now - start;
                final long remainingGlobalTimeout =
                        globalTimeoutMillis - elapsedGlobalTimeout;
                // The global check comes first, so an exhausted global budget throws even when the
                // idle condition would also hold.
                if (remainingGlobalTimeout <= 0) {
                    throw new TimeoutException("No idle state with idle timeout: "
                            + timeoutMillis + " within global timeout: "
                            + globalTimeoutMillis);
                }
                // For example, with timeoutMillis 500 and the last stamp 200 ms old, 300 ms
                // remain, so the thread waits 300 ms and re-checks.
                final long elapsedIdleTimeout = now - mLastEventTimeMillis;
                final long remainingIdleTimeout = timeoutMillis - elapsedIdleTimeout;
                if (remainingIdleTimeout <= 0) {
                    break;
                }
                try {
                    // Nothing here notifies mLock, so this acts as a timed sleep. An interrupt is
                    // swallowed and the loop recomputes both budgets.
                    mLock.wait(remainingIdleTimeout);
                } catch (InterruptedException ie) {
                    /* ignore */
                }
            }
        }
    }

    public void removeIdleHandler() {
        Looper.getMainLooper();
        Looper.myQueue().removeIdleHandler(idleHandler);
    }

}
