package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.os.Looper;
import android.os.SystemClock;

import com.alipay.mobile.framework.HostActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the application (HostApplication) has already booted the bundle when a test
 * starts; this opens the host screen and lets the main looper run as a device would.
 */
public final class HostBoot {

    private HostBoot() {
    }

    /** Opens the host screen and runs the main looper past delayInit. */
    public static ActivityController<HostActivity> hostScreen() {
        // The start-up pipeline's init (posted by DevHelperInitTask) runs before the screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        runFor(500);
        return controller;
    }

    /** Runs the main looper for the given time of the (paused) clock. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The paused clock stands still while the main thread waits (WaitFor.waitForIdle times itself
     * with SystemClock); this moves it on as real time passes, until the returned thread is
     * interrupted.
     */
    public static Thread tickClock() {
        Thread ticker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        return ticker;
    }
}
