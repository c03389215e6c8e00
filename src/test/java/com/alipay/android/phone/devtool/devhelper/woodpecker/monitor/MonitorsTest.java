/*
 * Drives the monitors under Robolectric and checks what each one reports. Each test boots the host
 * screen through HostBoot and switches a monitor on, by a settings row, a panel switch or an
 * EventsManager event. It then provokes the condition: a main-thread sleep, a tiny memory class,
 * late frames on a paused choreographer, or focus changes. Finally it polls jank storage, snapshot
 * storage, ShadowLog or the start-time table until the result shows up. The helpers use two
 * clocks: pump idles the main looper for real wall time, while frames and HostBoot.runFor move the
 * paused looper clock. tearDown switches everything back off so the next test starts without
 * monitors, notices or panels.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.db.StartAppPerf;
import com.alipay.android.phone.devtool.devhelper.woodpecker.db.WoodpeckSqliteHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.MemoryRealTimeMonitorFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.BackTraceItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.ActivityAssistPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.RealTimeMonitorPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.SettingPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.JankFrameStorage;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.MemorySnapShotStorage;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.JankFrameActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.MemorySnapShotActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.HostHomeBundle;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.HostActivity;
import com.j256.ormlite.dao.Dao;
import com.mpaas.android.dev.helper.events.EventsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background monitors, switched on as the code switches them, and what they report: jank
 * frames and memory warnings (stored, noticed, opening their pages), FPS windows (logged), app
 * start times (recorded) and activity lifecycle events (moving the float windows, refreshing the
 * activity panel).
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    @After
    public void tearDown() throws Exception {
        // The monitors are switched off before the notices are dismissed, so that none of them
        // posts a fresh notice during the pump inside dismissNotices.
        SmoothMonitor.getInstance().setEnabled(false);
        FloatWinManager.getInstance().finish(MemoryRealTimeMonitorFloatWin.class);
        MemoryRealTimeMonitor.getInstance().stop();
        dismissNotices();
        // These two events undo what the FPS and start-time tests post: "false" for the FPS
        // switch, and an empty app id in place of HostHomeBundle.APP_ID.
        EventsManager.getInstance().post("woodpecker_fps_monitor_status_changed", "false");
        EventsManager.getInstance().post("woodpecker_appIdChanged", "");
        PanelManager.getInstance().closeAllPanels();
    }

    @Test
    public void aStallOfTheMainThreadIsRecordedAsJankWhoseNoticeOpensTheJankPage() throws Exception {
        HostActivity host = HostBoot.hostScreen().get();
        // Clicking the jank row in the settings panel switches the jank monitor on; the 300 ms
        // pump lets it start watching before the stall.
        settingsRow(R.id.jank_frame_box).performClick();
        pump(300);
        // 400 ms is well above the 250 ms stall that the next test shows to be the shortest one
        // recorded.
        stallMainThread(400);
        JankFrame frame = awaitJank(0);

        assertNotNull("a jank frame with the stalled stack", frame);
        assertTrue(frame.frameCount >= 15);
        assertEquals("HostActivity", frame.topActivityName);
        // The notice row with this text must start JankFrameActivity_, and its list is then read
        // back.
        Activity page = openFromNotice(host, "卡顿!", JankFrameActivity_.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        List<JankFrame> stored = JankFrameStorage.getInstance().getAllData();
        // Each adjacent pair of rows is compared by position in storage: with storage [A, B, C],
        // the list must show C, B, A, because the indexes 2 > 1 > 0.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue("newest first", stored.indexOf(list.getAdapter().getItem(i - 1)) > stored.indexOf(list.getAdapter().getItem(i)));
        }
        assertTrue(stored.indexOf(frame) >= 0);
    }

    @Test
    public void onlyStallsOf250msCountAndTheirSamplesMergeByStack() throws Exception {
        HostBoot.hostScreen();
        settingsRow(R.id.jank_frame_box).performClick();
        pump(300);
        // awaitJank searches only from this index, so frames stored before this test cannot
        // satisfy it.
        int before = JankFrameStorage.getInstance().getAllData().size();

        // A 150 ms stall stays under the threshold, so about a second of polling in awaitJank
        // finds no frame and returns null.
        stallMainThread(150);
        assertNull(awaitJank(before));
        stallMainThread(400);
        JankFrame frame = awaitJank(before);

        Set<String> stacks = new HashSet<>();
        BackTraceItem stall = null;
        // HashSet.add returns false on a repeated stack, so the assertion fails if two items share
        // a stack; the item holding the stall's stack is kept for the count check.
        for (BackTraceItem item : frame.traceItems) {
            assertTrue("one item per stack", stacks.add(item.stackTrace));
            if (item.stackTrace.contains("stallMainThread")) {
                stall = item;
            }
        }
        // The stall is sampled many times during its 400 ms, and those samples must appear as one
        // item whose frameCount counts them.
        assertTrue("the stall's samples merged into one counted item", stall.frameCount > 5);
        // The frame's joined stack text must carry the count heading under which each merged item
        // is printed.
        assertTrue(frame.stackTrace.contains("次)==========="));
    }

    @Test
    public void theHeapPassing85PercentOfTheMemoryClassIsSnapshotWhoseNoticeOpensTheMemoryPage() throws Exception {
        HostActivity host = HostBoot.hostScreen().get();
        int before = MemorySnapShotStorage.getInstance().getAllData().size();
        // A memory class of 1 MB makes any real heap far above 85 percent of it, so the first
        // sample already crosses the threshold.
        memoryClass(1);
        memoryMonitorOn();

        MemorySnapShot shot = awaitSnapshot(before);

        assertNotNull(shot);
        assertTrue(shot.heapPercentage > 85);
        assertEquals("HostActivity", shot.topActivityName);
        // The layout info opens with the ImageView count, which is zero on the host screen.
        assertTrue(shot.layoutInfo.startsWith("ImageView数目0"));
        openFromNotice(host, "内存警告!", MemorySnapShotActivity_.class);
    }

    @Test
    public void aMemoryWarningComesOnlyWhenTheHeapCrossesTheThreshold() throws Exception {
        HostBoot.hostScreen();
        int before = MemorySnapShotStorage.getInstance().getAllData().size();
        // 100000 MB keeps the heap far below the threshold for 1.1 s; then 1 MB holds it above for
        // 1.6 s, long enough for several samples, and still only one snapshot may be stored.
        memoryClass(100000);
        memoryMonitorOn();
        // These waits are real sleeps because the monitor samples in real time, not on the paused
        // looper clock.
        Thread.sleep(1100);
        memoryClass(1);
        Thread.sleep(1600);
        pump(50);
        assertEquals("one warning while it stays above", before + 1, MemorySnapShotStorage.getInstance().getAllData().size());

        // Going below again and then back above re-arms the warning, so exactly one more snapshot
        // is expected.
        memoryClass(100000);
        Thread.sleep(1100);
        memoryClass(1);
        Thread.sleep(1100);
        pump(50);
        assertEquals("another after dropping below", before + 2, MemorySnapShotStorage.getInstance().getAllData().size());
    }

    @Test
    public void fpsMonitorSwitchedOnByItsEventLogsTheBadWindowsOfAPage() {
        // Frames come every 15 ms of the clock, as a display's vsync would.
        ShadowChoreographer.setPaused(true);
        HostBoot.hostScreen();
        HostHomeBundle.load();
        // "true" switches the FPS monitor on; opening ScanPage afterwards gives the lifecycle
        // event from which sampling starts.
        EventsManager.getInstance().post("woodpecker_fps_monitor_status_changed", "true");
        HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // The log is cleared so that only lines from the frames below are counted.
        ShadowLog.clear();

        // 300 ms at one frame per 15 ms is about 20 on-time frames, none of which may be logged.
        frames(300);
        assertTrue("smooth windows are not logged", ShadowLog.getLogsForTag("FPSMonitor").isEmpty());
        // The posted 100 ms sleep runs when the looper next advances and blocks it across several
        // vsyncs, which makes the window that holds it bad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(100);
            }
        });
        frames(300);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FPSMonitor");
        // The first FPSMonitor line is the verdict; the second ends with the page class and
        // "#launch", the lifecycle event the window belongs to.
        assertEquals("BAD", logs.get(0).msg);
        assertTrue(logs.get(1).msg, logs.get(1).msg.endsWith(" " + HostHomeBundle.ScanPage.class.getName() + "#launch"));
    }

    @Test
    public void fpsSamplingStopsTwoSecondsAfterThePagesLastLifecycleEvent() throws Exception {
        ShadowChoreographer.setPaused(true);
        HostBoot.hostScreen();
        HostHomeBundle.load();
        EventsManager.getInstance().post("woodpecker_fps_monitor_status_changed", "true");
        HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        frames(100);
        // A non-zero next vsync time means a frame callback is still pending.
        assertTrue("sampling asks for frames", ShadowChoreographer.getNextVsyncTimeNanos() != 0);

        // The two seconds are of the wall clock, which the paused looper clock does not move.
        Thread.sleep(2100);
        // Moving the looper again lets the monitor see that two seconds have passed and stop
        // asking for frames.
        frames(100);

        assertEquals("no frame is asked for any more", 0, ShadowChoreographer.getNextVsyncTimeNanos());
    }

    @Test
    public void anAppStartIsTimedUntilItsPageHasFocusAndRecorded() throws Exception {
        HostBoot.hostScreen();
        HostHomeBundle.load();
        // The pairing is switched off because its wait for an idle main thread never ends on the
        // paused clock, as the helper's comment explains.
        clickPairingOff();
        // This app id names the app whose start is timed from here on.
        EventsManager.getInstance().post("woodpecker_appIdChanged", HostHomeBundle.APP_ID);

        ActivityController<HostHomeBundle.ScanPage> page = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // The clock is moved 300 ms before focus, and the consume time asserted below must cover
        // those 300 ms.
        HostBoot.runFor(300);
        focus(page.get());

        // The table is polled, because the row may be written after focus returns.
        List<StartAppPerf> rows = awaitStartRows();
        assertEquals(HostHomeBundle.APP_ID, rows.get(0).getAppId());
        assertTrue(rows.get(0).isFirstStart());
        assertTrue("" + rows.get(0).getConsumeTime(), rows.get(0).getConsumeTime() >= 300);
    }

    @Test
    public void startTimesKeepTheNewestRowsAndAnotherPagesFocusCancelsAPendingStart() throws Exception {
        ActivityController<HostActivity> host = HostBoot.hostScreen();
        HostHomeBundle.load();
        clickPairingOff();
        EventsManager.getInstance().post("woodpecker_appIdChanged", HostHomeBundle.APP_ID);
        WoodpeckSqliteHelper helper = new WoodpeckSqliteHelper(RuntimeEnvironment.getApplication());
        Dao<StartAppPerf, Integer> dao = helper.getStartAppDao();
        // Sixty seeded rows, old1 to old60, with op times one day apart (day × 86400000 ms), so
        // old1 is the oldest and old60 the newest.
        for (int day = 1; day <= 60; day++) {
            StartAppPerf row = new StartAppPerf();
            row.setAppId("old" + day);
            row.setOpTime(new Date(day * 86400000L));
            dao.create(row);
        }
        helper.close();

        ActivityController<HostHomeBundle.ScanPage> first = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // The host screen gains focus between the opening and the focus of the first page, so that
        // page's pending start is cancelled.
        focus(host.get());
        focus(first.get());
        Thread.sleep(300);
        // After 300 ms the table still holds only the 60 seeded rows.
        assertEquals("the host screen's focus ends the wait", 60, startRows().size());

        // A fresh page focused directly is recorded. The table is then cut to 50 rows: the new row
        // plus the 49 newest seeds, old12 to old60 (60 − 49 + 1 = 12), so old11 is dropped.
        focus(HostHomeBundle.open(HostHomeBundle.ScanPage.class).get());
        List<StartAppPerf> rows = awaitStartRows();
        assertEquals(50, rows.size());
        Set<String> apps = new HashSet<>();
        for (StartAppPerf row : rows) {
            apps.add(row.getAppId());
        }
        assertTrue(apps.contains(HostHomeBundle.APP_ID));
        assertTrue("the 49 newest kept", apps.contains("old12") && apps.contains("old60"));
        assertFalse(apps.contains("old11"));
    }

    @Test
    public void activityEventsMoveTheFloatWindowsAndRefreshTheActivityPanel() {
        HostActivity host = HostBoot.hostScreen().get();
        HostHomeBundle.load();
        // The activity panel's text starts out describing the host screen and must follow each
        // activity event after it.
        PanelManager.getInstance().start(ActivityAssistPanel.class);
        HostBoot.runFor(10);
        TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        assertTrue(info.getText().toString().contains(HostActivity.class.getName()));

        ActivityController<HostHomeBundle.ScanPage> page = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        HostBoot.runFor(10);

        assertTrue(info.getText().toString(), info.getText().toString().contains(HostHomeBundle.ScanPage.class.getName()));
        assertTrue(info.getText().toString().contains(HostHomeBundle.APP_ID));
        // The portal float window moves to the new page's decor view; the host keeps a container
        // with that tag, but it is left with no children.
        assertNotNull(decor(page.get()).findViewWithTag("portal_float_win"));
        assertEquals("the portal left the host screen", 0, ((ViewGroup) decor(host).findViewWithTag("portal_float_win")).getChildCount());

        // Destroying the page removes the portal from its decor view.
        page.pause().stop().destroy();
        HostBoot.runFor(10);
        assertNull(decor(page.get()).findViewWithTag("portal_float_win"));
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the main looper as a device would, for this long of real time. */
    private static void pump(long millis) throws InterruptedException {
        // Runs on wall time: each round idles everything due on the main looper, then sleeps 5 ms
        // so the monitors' own threads can run; pump(300) makes about 60 rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Moves the paused clock in small steps, so the choreographer draws a frame at each vsync. */
    private static void frames(long millis) {
        // One runFor(5) per step, so frames(300) makes 60 steps, and a frame is drawn at every 15
        // ms vsync they pass.
        for (long t = 0; t < millis; t += 5) {
            HostBoot.runFor(5);
        }
    }

    /** Posts a task that keeps the main thread busy for this long, and runs the looper past it. */
    private static void stallMainThread(final long millis) throws InterruptedException {
        // The stall runs on the main thread when pump idles the looper; the extra 300 ms after it
        // gives the monitor time to report.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stallMainThreadFor(millis);
            }
        });
        pump(millis + 300);
    }

    private static void stallMainThreadFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    /** The first jank frame after index from whose stack the stall can be read, or null. */
    private static JankFrame awaitJank(int from) throws InterruptedException {
        // Up to 20 rounds with a 50 ms pump between them, about one second. Only a frame whose
        // stack contains stallMainThread counts, so jank from other causes is passed over.
        for (int i = 0; i < 20; i++) {
            // A copy of the stored list is iterated, so storage that grows between reads does not
            // disturb the loop.
            List<JankFrame> frames = new ArrayList<>(JankFrameStorage.getInstance().getAllData());
            for (int k = from; k < frames.size(); k++) {
                if (frames.get(k).stackTrace != null && frames.get(k).stackTrace.contains("stallMainThread")) {
                    return frames.get(k);
                }
            }
            pump(50);
        }
        return null;
    }

    private static MemorySnapShot awaitSnapshot(int before) throws InterruptedException {
        // Up to 40 rounds of 50 ms, about two seconds, until storage grows past before. The first
        // new snapshot, at index before, is returned, or null if none arrived.
        for (int i = 0; i < 40 && MemorySnapShotStorage.getInstance().getAllData().size() <= before; i++) {
            pump(50);
        }
        List<MemorySnapShot> shots = MemorySnapShotStorage.getInstance().getAllData();
        return shots.size() > before ? shots.get(before) : null;
    }

    private static void memoryClass(int megabytes) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow's memory class is the megabyte value that ActivityManager.getMemoryClass
        // reports to the monitor.
        shadowOf(am).setMemoryClass(megabytes);
    }

    private static View settingsRow(int id) {
        // Opens the settings panel; runFor(10) lets its dialog show, and the row is looked up in
        // the latest dialog.
        PanelManager.getInstance().start(SettingPanel.class);
        HostBoot.runFor(10);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Turns the memory monitor on from the real-time panel; its float chart's surface is sized. */
    private static void memoryMonitorOn() {
        PanelManager.getInstance().start(RealTimeMonitorPanel.class);
        HostBoot.runFor(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.memory_monitor_switch_wrapper).performClick();
        // The chart view is found by tag on the top activity's decor view and marked as ready
        // through HostBoot.surfaceReady.
        HostBoot.surfaceReady(decor(WoodpeckerUtil.getTopActivity()).findViewWithTag("memory_real_time_monitor_host_tag"));
    }

    /** Taps the float notice with this text and builds the page it starts. */
    private static Activity openFromNotice(Activity host, String text, Class<? extends Activity> expected) {
        // runFor(10) comes after the lookup and before the scan, so the notice list lays out its
        // rows first; the scan keeps the last row whose text matches.
        ListView notices = (ListView) decor(host).findViewWithTag("WP_NOTICE_HOST").findViewById(R.id.list);
        HostBoot.runFor(10);
        View row = null;
        for (int i = 0; i < notices.getChildCount(); i++) {
            TextView content = (TextView) notices.getChildAt(i).findViewById(R.id.content);
            if (text.contentEquals(content.getText())) {
                row = notices.getChildAt(i);
            }
        }
        assertNotNull("notice " + text, row);
        row.performClick();
        // The click must have started an activity of the expected class; that intent is then built
        // into the page with setup.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /**
     * The click-to-log pairing hooks views on each focus change after waiting for an idle main
     * thread, which the paused clock never gives; the start-time cases leave it out.
     */
    private static void clickPairingOff() {
        EventsManager.getInstance().post("woodpecker_collectspm_view_monitor_status_changed", "false");
    }

    /** The window gains focus as the window manager tells it (the advice runs around it). */
    private static void focus(Activity activity) {
        activity.onWindowFocusChanged(true);
    }

    /** Taps away the notices the monitors left, so later screens do not carry them. */
    private static void dismissNotices() throws InterruptedException {
        // The 100 ms pump lets pending notices land first. With no top activity, or no notice
        // host, there is nothing to tap.
        pump(100);
        Activity top = WoodpeckerUtil.getTopActivity();
        View host = top == null ? null : decor(top).findViewWithTag("WP_NOTICE_HOST");
        if (host != null && host.findViewById(R.id.list) != null) {
            ListView notices = (ListView) host.findViewById(R.id.list);
            HostBoot.runFor(10);
            // Rows are tapped from the last to the first, so a tap that removes a row does not
            // shift the rows still to be tapped.
            for (int i = notices.getChildCount() - 1; i >= 0; i--) {
                notices.getChildAt(i).performClick();
            }
            // runFor(250) lets the dismissals finish on the looper clock.
            HostBoot.runFor(250);
        }
    }

    private static ViewGroup decor(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static List<StartAppPerf> startRows() throws Exception {
        // Each read opens its own helper and closes it in finally, even when the query throws.
        WoodpeckSqliteHelper helper = new WoodpeckSqliteHelper(RuntimeEnvironment.getApplication());
        try {
            return helper.getStartAppDao().queryForAll();
        } finally {
            helper.close();
        }
    }

    private static List<StartAppPerf> awaitStartRows() throws Exception {
        List<StartAppPerf> rows = startRows();
        // Up to 60 rounds of 50 ms, about three seconds. The last read is returned even if the
        // app's row never came, so the caller's assertions fail with the rows as they are.
        for (int i = 0; i < 60 && !hasApp(rows); i++) {
            Thread.sleep(50);
            rows = startRows();
        }
        return rows;
    }

    private static boolean hasApp(List<StartAppPerf> rows) {
        for (StartAppPerf row : rows) {
            if (HostHomeBundle.APP_ID.equals(row.getAppId())) {
                return true;
            }
        }
        return false;
    }
}
