package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.view.RealTimeMonitorChart;
import com.alipay.mobile.framework.HostActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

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
        // setup takes the screen through create, start, resume and visible.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        // 500 ms of looper time is the margin the tests rely on for delayInit to have run.
        runFor(500);
        return controller;
    }

    /** Runs the main looper for the given time of the (paused) clock. */
    public static void runFor(long millis) {
        // Moves the paused clock forward and runs every task that falls due within that span.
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
                    // 10 ms of clock for about 10 ms of real sleep, so waits timed with
                    // SystemClock end at about real speed.
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            }
        });
        // Daemon, so a ticker that is never interrupted does not keep the JVM alive.
        ticker.setDaemon(true);
        ticker.start();
        return ticker;
    }

    /**
     * The app's log goes where the logcat stand-in (stubs/bin/logcat on the run's PATH) reads it,
     * stamped as logcat stamps it; the caller closes the stream and resets ShadowLog.stream.
     */
    public static PrintStream logToLogcatFile() throws IOException {
        // A relative path, resolved from the working directory of the run.
        File file = new File("target/logcat.log");
        file.getParentFile().mkdirs();
        // Auto-flush, so each line reaches the file as soon as it is written.
        PrintStream logFile = new PrintStream(new FileOutputStream(file), true, "UTF-8");
        ShadowLog.stream = logFile;
        ShadowLog.setTimeSupplier(new Supplier<String>() {
            @Override
            public String get() {
                // A new SimpleDateFormat on each call, since one instance must not be shared
                // between logging threads.
                return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            }
        });
        return logFile;
    }

    /**
     * The float chart (a SurfaceView) draws once the window system has sized its surface; here
     * the test plays that part. Until then its render thread waits.
     */
    public static void surfaceReady(View floatHost) {
        // Expects the float host's first child to be the window and the chart to be that window's
        // last child. Any other layout throws ClassCastException.
        ViewGroup window = (ViewGroup) ((ViewGroup) floatHost).getChildAt(0);
        RealTimeMonitorChart chart = (RealTimeMonitorChart) window.getChildAt(window.getChildCount() - 1);
        // Uses the chart's laid-out size, which is 0 × 0 if it has not been laid out.
        shadowOf(chart).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, chart.getWidth(), chart.getHeight());
    }

    /** The views of this type in the tree under root (root included), in drawing order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Pre-order walk: a parent is added before its children, in child index order.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
