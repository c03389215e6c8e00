/*
 * Drives the devhelper tool pages as a startapp scheme does: each page test sends the scheme
 * through JumpUtils.processSchema, checks which activity the started intent names, and builds that
 * activity with Robolectric from the same intent. The tests seed page data directly as crash log
 * files under the app's external files dirs, as StartAppPerf rows through WoodpeckSqliteHelper,
 * and in the in-memory jank frame and memory snapshot storages. Start times are produced by
 * starting registered apps through the micro application context and giving their HostActivity
 * window focus, while awaitRows polls the table. cleanUp resets the shared storages, panels and
 * the recorded app id after every test.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.db.StartAppPerf;
import com.alipay.android.phone.devtool.devhelper.woodpecker.db.WoodpeckSqliteHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.PortalFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.JankFrame;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemorySnapShot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.JankFrameStorage;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.MemorySnapShotStorage;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.CrashLogActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.JankFrameActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.MemorySnapShotActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.StartAppActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.HostHomeBundle;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.JumpUtils;
import com.alipay.mobile.commonui.widget.APInputBox;
import com.alipay.mobile.core.impl.MicroApplicationContextImpl;
import com.alipay.mobile.framework.HostActivity;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.j256.ormlite.dao.Dao;
import com.mpaas.android.dev.helper.events.EventsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tool pages WoodpeckerApp opens for a startapp scheme's path, and what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolPagesTest {
    /**
     * These are the expected backgrounds of a start row's bar_container: one for an app's first
     * recorded start and one for later starts. They are compared as raw ARGB ints from
     * ColorDrawable.getColor.
     */
    private static final int FIRST_START = 0xFFFD6138;
    private static final int LATER_START = 0xFFAAAAAA;

    /**
     * Created lazily by the first show call of a test and interrupted in cleanUp. It stays null in
     * tests that show no page or screen.
     */
    private Thread ticker;

    @After
    public void cleanUp() {
        // JUnit makes a new instance for each test, so this is the only place the ticker thread of
        // the finished test is still reachable.
        if (ticker != null) {
            ticker.interrupt();
        }
        // The storages are shared instances reached through getInstance, so frames or snapshots
        // appended by one test would otherwise show in the next test's pages.
        JankFrameStorage.getInstance().getAllData().clear();
        MemorySnapShotStorage.getInstance().getAllData().clear();
        // Posting a null id resets the app whose starts are recorded. The start-app tests set that
        // app either by typing it into the page or by posting this event with an id.
        EventsManager.getInstance().post("woodpecker_appIdChanged", null);
        PanelManager.getInstance().closeAllPanels();
    }

    /**
     * Of the five seeded files only four are listed: the two last-crash files and the two uploads
     * ending in _crash. The expected order is the two last-crash rows first, in either order
     * (hence contains), then the dated crashes newest first, so 1600000000000 comes before
     * 1500000000000. Dates use the MM-dd HH:mm:ss pattern in the default time zone.
     */
    @Test
    public void crashLogListsTheLastCrashesThenDatedOnesAndLongPressDeletesOneOrAll() throws Exception {
        HostBoot.hostScreen();
        Application app = RuntimeEnvironment.getApplication();
        File lastMain = new File(app.getExternalFilesDir("crashlog"), "lastmaincrash.log");
        File lastOther = new File(app.getExternalFilesDir("crashlog"), "lastothercrash.log");
        File older = new File(app.getExternalFilesDir("mdap/upload"), "1500000000000_crash");
        File newer = new File(app.getExternalFilesDir("mdap/upload"), "1600000000000_crash");
        File notCrash = new File(app.getExternalFilesDir("mdap/upload"), "1700000000000_log");
        for (File file : new File[]{lastMain, lastOther, older, newer, notCrash}) {
            // createNewFile returns false for a file that already exists, so a leftover file fails
            // the test here rather than in a later assertion.
            assertTrue(file.createNewFile());
        }

        ListView list = (ListView) open("crashlog", CrashLogActivity_.class).findViewById(R.id.listView);

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        List<String> rows = crashRows(list);
        assertEquals(4, rows.size());
        assertTrue(rows.contains("最近发生的主线程crash | " + format.format(new Date(lastMain.lastModified()))));
        assertTrue(rows.contains("最近发生的工作线程crash | " + format.format(new Date(lastOther.lastModified()))));
        // Dated rows put the time in the first text view and the thread kind in the second, the
        // reverse of the last-crash rows.
        assertEquals(format.format(new Date(1600000000000L)) + " | 主线程crash", rows.get(2));
        assertEquals(format.format(new Date(1500000000000L)) + " | 主线程crash", rows.get(3));

        // Row 2 is the 1600000000000 crash. Choice 0 deletes only that file, which leaves 3 rows.
        longPress(list, 2, 0);
        assertFalse(newer.exists());
        assertEquals(3, crashRows(list).size());

        // Choice 1 deletes every listed crash log, while the _log file, which never appears in the
        // list, stays on disk.
        longPress(list, 0, 1);
        assertEquals(0, crashRows(list).size());
        assertFalse(lastMain.exists() || lastOther.exists() || older.exists());
        assertTrue(notCrash.exists());
    }

    /**
     * The app id typed into the page is the one whose starts get recorded. It must survive the
     * page's teardown and show again in the reopened page.
     */
    @Test
    public void startAppRecordsTheTypedAppsStartsListsFirstAndLaterOnesAndClearsThem() throws Exception {
        HostBoot.hostScreen();
        String appId = "20000238";
        registerApp(appId);

        ActivityController<? extends Activity> page = openController("startapp", StartAppActivity_.class);
        APInputBox input = (APInputBox) page.get().findViewById(R.id.appid);
        input.getInputName().setText(appId);
        // The first page is fully destroyed before any start, so neither the recording nor the
        // reopened page's value can rely on that page staying alive.
        page.pause().stop().destroy();

        startAndFocus(appId);
        // Awaiting a count after each start checks that one start adds exactly one row: 1 after
        // the first, 2 after the second.
        awaitRows(appId, 1);
        startAndFocus(appId);
        awaitRows(appId, 2);

        Activity reopened = open("startapp", StartAppActivity_.class);
        assertEquals(appId, ((APInputBox) reopened.findViewById(R.id.appid)).getInputedText());
        ListView list = (ListView) reopened.findViewById(R.id.listView);
        assertEquals(2, list.getChildCount());
        // newest first: the later start, then the first one
        assertEquals(LATER_START, barColor(list.getChildAt(0)));
        assertEquals(FIRST_START, barColor(list.getChildAt(1)));
        // The tip is built from the two bar values. For example, later 300 and first 500 give an
        // average of (300 + 500) / 2 = 400 by integer division, a first-start average of 500
        // (there is one first start), a max of 500 and a min of 300.
        int later = barValue(list.getChildAt(0));
        int first = barValue(list.getChildAt(1));
        TextView tip = (TextView) reopened.findViewById(R.id.tip);
        assertEquals("平均耗时:" + (later + first) / 2 + "ms 首次启动平均:" + first + "ms 最大:" + Math.max(later, first)
                + "ms 最小:" + Math.min(later, first) + "ms", tip.getText().toString());

        // Clear all empties the list and the tip, and rowCount(null) being 0 shows the table is
        // left with no rows at all.
        reopened.findViewById(R.id.clearAllBtn).performClick();
        HostBoot.runFor(100);
        assertEquals(0, list.getChildCount());
        assertEquals("", tip.getText().toString());
        assertEquals(0, rowCount(null));
    }

    /**
     * Seeds 60 demo02 rows with consumeTime 100 to 159 and opTimes one second apart, then selects
     * demo02 by posting the app-id event. Starting demo03 stores nothing. Starting demo02 makes 61
     * rows, which are cut to 50 by dropping the 11 oldest (100 to 110). The oldest kept row
     * therefore has 111, and 49 seeded rows stay beside the new one.
     */
    @Test
    public void onlyTheRecordedAppIsKeptAndAt60RowsOnlyTheNewest49Stay() throws Exception {
        HostBoot.hostScreen();
        registerApp("demo02");
        registerApp("demo03");
        // The helper is closed in finally, so it is released even when a create throws.
        WoodpeckSqliteHelper helper = new WoodpeckSqliteHelper(RuntimeEnvironment.getApplication());
        try {
            Dao<StartAppPerf, Integer> dao = helper.getStartAppDao();
            for (int i = 0; i < 60; i++) {
                StartAppPerf perf = new StartAppPerf();
                perf.setAppId("demo02");
                perf.setConsumeTime(100 + i);
                perf.setOpTime(new Date(1500000000000L + i * 1000L));
                dao.create(perf);
            }
        } finally {
            helper.close();
        }
        EventsManager.getInstance().post("woodpecker_appIdChanged", "demo02");

        startAndFocus("demo03");
        startAndFocus("demo02");
        awaitRows("demo02", 50);

        assertEquals(0, rowCount("demo03"));
        helper = new WoodpeckSqliteHelper(RuntimeEnvironment.getApplication());
        try {
            // Ascending opTime puts the oldest kept row at index 0.
            List<StartAppPerf> kept = helper.getStartAppDao().queryBuilder().orderBy("opTime", true).query();
            assertEquals(50, kept.size());
            // the 11 oldest seeded rows are gone
            assertEquals(100 + 11, kept.get(0).getConsumeTime());
        } finally {
            helper.close();
        }
    }

    @Test
    public void jankFrameListsTheStoredFramesNewestFirstWithTheirStacks() throws Exception {
        HostBoot.hostScreen();
        // Frames are appended oldest first, but the page lists them newest first, so the 31-frame
        // row at 10:00:02 is row 0. Each row joins the time, app id, activity name and
        // skipped-frame count.
        JankFrameStorage.getInstance().append(jank("10:00:01", 20, "at Old.frame(Old.java:1)"));
        JankFrameStorage.getInstance().append(jank("10:00:02", 31, null));

        Activity page = open("jankFrame", JankFrameActivity_.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.help_box).getVisibility());
        assertEquals("10:00:02 20000002,HomeActivity, 跳过约31帧", content(list.getChildAt(0)));
        // A frame with a null stack hides its stack link. The older frame has a stack, so its link
        // is the one clicked below.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.stackText).getVisibility());
        assertEquals("10:00:01 20000002,HomeActivity, 跳过约20帧", content(list.getChildAt(1)));

        // The click opens a dialog whose msg_content holds the frame's stackTrace unchanged.
        list.getChildAt(1).findViewById(R.id.stackText).performClick();
        HostBoot.runFor(50);
        TextView stack = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_content);
        assertEquals("at Old.frame(Old.java:1)", stack.getText().toString());
    }

    @Test
    public void jankFrameWithNothingRecordedShowsTheHelpBoxWhoseLinkOpensTheSettings() throws Exception {
        // cleanUp has emptied the storage, so with no frames the page shows the help box instead
        // of the list.
        HostBoot.hostScreen();

        Activity page = open("jankFrame", JankFrameActivity_.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.help_box).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());

        // The settings link opens a dialog that holds the jank frame box.
        page.findViewById(R.id.setting_text).performClick();
        HostBoot.runFor(100);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertNotNull(settings.findViewById(R.id.jank_frame_box));
    }

    /**
     * The order is newest first, as for jank frames. Each field sits on its own line: heapAlloc
     * 256f reads 256.0MB and heapPercentage 92.0f reads 92.0%. These snapshots set no stack, so
     * the link is hidden.
     */
    @Test
    public void memorySnapShotListsTheStoredSnapshotsNewestFirst() throws Exception {
        HostBoot.hostScreen();
        MemorySnapShotStorage.getInstance().append(snapshot("10:00:01", 61.5f));
        MemorySnapShotStorage.getInstance().append(snapshot("10:00:02", 92.0f));

        ListView list = (ListView) open("memorySnapShot", MemorySnapShotActivity_.class).findViewById(R.id.listView);

        assertEquals(2, list.getChildCount());
        assertEquals("10:00:02\nAppId: 20000002\nActivity名称: HomeActivity\nVM Heap分配: 256.0MB\nVM Heap占用率: 92.0%\n",
                content(list.getChildAt(0)));
        assertTrue(content(list.getChildAt(1)).startsWith("10:00:01\n"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.stackText).getVisibility());
    }

    @Test
    public void clickableAndTextLengthMonitorsOpenTheirListPagesInTheH5App() {
        HostBoot.hostScreen();
        Application app = RuntimeEnvironment.getApplication();

        JumpUtils.processSchema("alipays://platformapi/startapp?appId=devhelper&path=clickableMonitor&activityName=HomeActivity");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://devtool-host.example:8080/listTouchRect?q=HomeActivity", page.getDataString());
        assertEquals("HomeActivity点击问题列表", page.getStringExtra("dt"));
        // A null result from devhelperApp shows the tool's micro app was not created for this
        // path.
        assertNull(devhelperApp());

        JumpUtils.processSchema("alipays://platformapi/startapp?appId=devhelper&path=textLengthMonitor&activityName=HomeActivity");
        page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://devtool-host.example:8080/listTextLengthInfo?q=HomeActivity", page.getDataString());
        assertEquals("HomeActivity超长文案列表", page.getStringExtra("dt"));
        assertNull(devhelperApp());
    }

    @Test
    public void noPathStartsTheToolAgainAndNullParamsDoNothing() {
        HostBoot.hostScreen();
        Application app = RuntimeEnvironment.getApplication();
        // The portal float window is closed first so that the test can see which call brings it
        // back.
        FloatWinManager.getInstance().finish(PortalFloatWin.class);
        HostBoot.runFor(100);
        assertFalse(portalShowing());

        // startApp with a null bundle starts no activity and does not bring the portal back.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, Constant.APPID, null);
        HostBoot.runFor(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(portalShowing());

        // A scheme with no path starts no page, but it shows the portal float window again.
        JumpUtils.processSchema("alipays://platformapi/startapp?appId=devhelper");
        HostBoot.runFor(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(portalShowing());
    }

    // ------------------------------------------------------------------ helpers

    private Activity open(String path, Class<? extends Activity> page) {
        // Returns the page after setup. Tests that must drive the page's lifecycle themselves use
        // openController instead.
        return openController(path, page).get();
    }

    /** Opens the page the way a tile or notice does: the startapp scheme through JumpUtil. */
    private ActivityController<? extends Activity> openController(String path, Class<? extends Activity> page) {
        // The path is appended without URL encoding, so it must be a plain word such as crashlog.
        JumpUtils.processSchema("alipays://platformapi/startapp?appId=devhelper&path=" + path);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails if the scheme started a different page than expected. If nothing was started,
        // intent is null and this line throws.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The page is built from the very intent the tool started, so that intent's extras reach
        // the page.
        return show(Robolectric.buildActivity(page, intent));
    }

    private ActivityController<? extends Activity> show(ActivityController<? extends Activity> controller) {
        // The ticker is started once per test, on the first page or screen shown.
        if (ticker == null) {
            ticker = HostBoot.tickClock();
        }
        // setup runs create, start, postCreate, resume and visible. runFor(100) then lets work
        // posted during those steps run before the test reads any views.
        controller.setup();
        HostBoot.runFor(100);
        return controller;
    }

    /** Makes an app the host can start whose page is a host screen. */
    private static void registerApp(String appId) {
        // The description's class is HomeApp, so starting this app id opens
        // HostHomeBundle.HomeApp.entry.
        ApplicationDescription description = new ApplicationDescription();
        description.setAppId(appId);
        description.setClassName(HostHomeBundle.HomeApp.class.getName());
        // entry is a static field shared by every registered app, so each of them opens
        // HostActivity.
        HostHomeBundle.HomeApp.entry = HostActivity.class;
        ((MicroApplicationContextImpl) LauncherApplicationAgent.getInstance().getMicroApplicationContext())
                .registerApplication(description);
    }

    /** The host starts the app and its screen gets the window focus. */
    private void startAndFocus(String appId) {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, new Bundle());
        // The host's start shows up only as a started intent. Building HostActivity from it takes
        // the place of the system launching the screen.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Focus is given after setup, so the screen is already resumed and visible when it gains
        // window focus.
        show(Robolectric.buildActivity(HostActivity.class, screen)).windowFocusChanged(true);
    }

    private static void awaitRows(String appId, int count) throws Exception {
        // Polls every 20 ms for up to 5 s and stops early once there are at least count rows. The
        // final assertEquals therefore also fails when there are more rows than expected.
        long end = System.currentTimeMillis() + 5000;
        while (rowCount(appId) < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, rowCount(appId));
    }

    private static long rowCount(String appId) throws Exception {
        // Each call uses a fresh helper, closed in finally even when the query throws.
        WoodpeckSqliteHelper helper = new WoodpeckSqliteHelper(RuntimeEnvironment.getApplication());
        try {
            Dao<StartAppPerf, Integer> dao = helper.getStartAppDao();
            // A null appId counts the rows of every app.
            return appId == null ? dao.countOf() : dao.queryBuilder().where().eq("appId", appId).countOf();
        } finally {
            helper.close();
        }
    }

    private static int barColor(View row) {
        // Throws ClassCastException if the bar's background is not a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.bar_container).getBackground()).getColor();
    }

    private static int barValue(View row) {
        // The value text must be a bare integer with no unit, or parseInt throws.
        return Integer.parseInt(((TextView) row.findViewById(R.id.value_view)).getText().toString());
    }

    private static List<String> crashRows(ListView list) {
        // Runs the looper for 50 ms first, so the list reflects the latest deletion before its
        // rows are read.
        HostBoot.runFor(50);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row is read as its first two TextView children joined by " | ".
            rows.add(((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static void longPress(ListView list, int position, int choice) {
        // Calls the long-click listener directly instead of dispatching a touch, passing the
        // position again as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Before choosing, checks that the menu holds delete-this-log at index 0 and delete-all at
        // index 1, the two indices longPress callers pass.
        assertEquals("删除当前Crash日志", shadowOf(menu).getItems()[0].toString());
        assertEquals("删除全部Crash日志", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(choice);
    }

    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    private static JankFrame jank(String time, int frames, String stack) {
        JankFrame frame = new JankFrame();
        frame.startTimeStr = time;
        frame.frameCount = frames;
        // Every frame uses the same app and activity, so rows differ only in time, frame count and
        // stack.
        frame.topAppId = "20000002";
        frame.topActivityName = "HomeActivity";
        frame.stackTrace = stack;
        return frame;
    }

    private static MemorySnapShot snapshot(String time, float percentage) {
        MemorySnapShot snapshot = new MemorySnapShot();
        snapshot.startTimeStr = time;
        snapshot.topAppId = "20000002";
        snapshot.topActivityName = "HomeActivity";
        // heapAlloc is fixed at 256, so snapshots differ only in time and percentage.
        snapshot.heapAlloc = 256f;
        snapshot.heapPercentage = percentage;
        return snapshot;
    }

    private static Object devhelperApp() {
        // Looks up the tool's app among the apps the context holds, and returns null when none has
        // been created.
        return ((MicroApplicationContextImpl) LauncherApplicationAgent.getInstance().getMicroApplicationContext())
                .findAppById(Constant.APPID);
    }

    private static boolean portalShowing() {
        // The reference from getTopActivity may hold null. The portal counts as showing only when
        // the top activity's decor has a view tagged portal_float_win.
        Activity top = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        return top != null && top.getWindow().getDecorView().findViewWithTag("portal_float_win") != null;
    }
}
