/*
 * Drives the developer-helper main panel through its UI under Robolectric. Each test taps the
 * portal button on a host screen, waits for the tile grid to finish loading, then taps tiles and
 * panel buttons and checks the dialogs, notices and log lines that follow. PanelManager and the
 * notice window outlive one test, so setUp and tearDown close leftover panels, and setUp also
 * empties the notice list. The static helpers at the end find views by title text or tag, not by
 * position, and are shared with another test class. Two small IPanelBean classes are named in a
 * generated asset package to check how tiles declared in assets are built, grouped and clicked.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.LayoutMarkFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.NotificationFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.PortalFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.FloatNotice;
import com.alipay.android.phone.devtool.devhelper.woodpecker.adapter.WpNoticeListAdapter;
import com.alipay.mobile.framework.HostActivity;
import com.mpaas.android.dev.helper.api.IPanelBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The main panel as the portal opens it: the tile grid, tile taps, tiles from assets, and the
 * panel chrome (minimize, close, back, one panel per class).
 */
@RunWith(RobolectricTestRunner.class)
public class MainPanelTest {

    /**
     * The host screen from HostBoot; the portal taps and notice lookups of most tests go to this
     * activity.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Runs before the host is fetched so panels a previous test left showing cannot be matched
        // by showingDialogTitled in this one.
        closeLeftoverPanels();
        host = HostBoot.hostScreen().get();
        // Empties the notice list on this host so noticeRow cannot match a notice posted by an
        // earlier test.
        clearNotices(host);
    }

    @After
    public void tearDown() {
        // Runs again after the test so the panels it opened, minimized ones included, do not reach
        // the next test.
        closeLeftoverPanels();
    }

    @Test
    public void gridShowsTilesByGroupInFourColumnsWithVersionLine() throws Exception {
        Dialog main = openMainPanel(host);

        ViewGroup grid = (ViewGroup) main.findViewById(R.id.gridView);
        List<String> titleRows = new ArrayList<>();
        List<View> toolTiles = new ArrayList<>();
        // Grid children are either group title rows, which have no tv_text, or tiles. Titles are
        // collected in order, and only the tiles seen while exactly two titles have passed are
        // kept, which are the TOOL tiles because the order is LOG, TOOL, UI, OTHER.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.findViewById(R.id.tv_text) == null) {
                titleRows.add(String.valueOf(((TextView) row.findViewById(R.id.tv_title)).getText()));
                // A title row spans the full grid width instead of taking one of the four columns.
                assertEquals(grid.getWidth(), row.getWidth());
            } else if (titleRows.size() == 2) {
                toolTiles.add(row);
            }
        }
        assertEquals(Arrays.asList("LOG", "TOOL", "UI", "OTHER"), titleRows);
        assertEquals("TOOL", groupOf(main, "RPC时延"));
        assertEquals("UI", groupOf(main, "布局分析"));
        assertEquals("OTHER", groupOf(main, "回放spm用例"));
        // four tiles a row: the fifth TOOL tile starts the next row at the left edge
        assertEquals(toolTiles.get(0).getTop(), toolTiles.get(3).getTop());
        assertTrue(toolTiles.get(3).getLeft() > toolTiles.get(2).getLeft());
        // toolTiles.get(4) throws IndexOutOfBoundsException if TOOL has fewer than five tiles, so
        // this test also requires a second TOOL row.
        assertEquals(toolTiles.get(0).getLeft(), toolTiles.get(4).getLeft());
        assertTrue(toolTiles.get(4).getTop() > toolTiles.get(0).getTop());

        // The expected status line is the fixed prefix plus the host package's versionName as
        // PackageManager reports it.
        String versionName = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName;
        assertEquals("本客户端包版本号:" + versionName, String.valueOf(((TextView) main.findViewById(R.id.status_bar)).getText()));
    }

    @Test
    public void assetTilesAreBuiltOffTheMainThreadAndJoinTheirGroup() throws Exception {
        // Installs an asset package that declares three tiles: PluginTile, MissingPartTile and a
        // class name that cannot be loaded. The earlier ApkAssets array is kept so that finally
        // can restore the application's assets for later tests.
        ApkAssets[] before = installAssetTiles();
        // Reset before the panel opens: the PluginTile constructor writes this flag, so null
        // afterwards would mean no PluginTile was built.
        PluginTile.builtOnMainThread = null;
        try {
            Dialog main = openMainPanel(host);

            // Boolean.FALSE rather than just not-true proves that the constructor ran and that it
            // ran off the main looper.
            assertEquals(Boolean.FALSE, PluginTile.builtOnMainThread);
            assertEquals("TOOL", groupOf(main, "插件工具"));
            // a class that cannot be loaded still gives a (disabled, untitled) tile under OTHER
            assertEquals("OTHER", groupOf(main, ""));
        } finally {
            RuntimeEnvironment.getApplication().getAssets().setApkAssets(before, true);
        }
    }

    @Test
    public void disabledTileToastsAndAFalseClickClosesThePanel() throws Exception {
        ApkAssets[] before = installAssetTiles();
        try {
            Dialog main = openMainPanel(host);
            // Reset after opening so only this test's taps are counted. MissingPartTile also
            // increments this counter, so a disabled tile whose onClick ran would show up here.
            PluginTile.clicks = 0;

            // MissingPartTile reports enabled false, so the tap must toast its title followed by
            // the missing-part message, skip onClick and leave the main panel showing.
            tapTile(main, "缺件工具");
            assertEquals("缺件工具功能因组件缺失未启用", ShadowToast.getTextOfLatestToast());
            assertEquals(0, PluginTile.clicks);
            assertTrue(main.isShowing());

            // PluginTile.onClick returns false, and the main panel is expected to be dismissed
            // after that; runFor gives the dismissal time before the checks.
            tapTile(main, "插件工具");
            HostBoot.runFor(100);
            assertEquals(1, PluginTile.clicks);
            assertFalse(main.isShowing());
        } finally {
            RuntimeEnvironment.getApplication().getAssets().setApkAssets(before, true);
        }
    }

    @Test
    public void minimizeHidesThePanelAndItsNoticeRestoresIt() {
        Dialog main = openMainPanel(host);
        tapTile(main, "设置");
        Dialog settings = showingDialogTitled("设置");
        // Kept to check after the restore that the very same view tree is back, not a rebuilt one.
        View content = settings.findViewById(R.id.float_notify_box);

        settings.findViewById(R.id.min).performClick();
        HostBoot.runFor(100);
        assertNull(showingDialogTitled("设置"));

        // Minimizing posts a notice whose row text is the panel title; clicking it must reopen the
        // panel and drop the notice.
        View notice = noticeRow(host, "设置");
        notice.performClick();
        HostBoot.runFor(300);
        Dialog restored = showingDialogTitled("设置");
        assertNotNull(restored);
        assertNull(noticeRow(host, "设置"));
        // the same panel is back, with what it showed before
        assertSame(content, restored.findViewById(R.id.float_notify_box));
    }

    @Test
    public void aPanelRestoredOnAnotherScreenLeavesNoWindowOnTheFirst() {
        // The panel is minimized on the first host and restored from a second HostActivity, so its
        // dialog has to move to the new screen.
        Dialog main = openMainPanel(host);
        tapTile(main, "设置");
        Dialog settings = showingDialogTitled("设置");
        settings.findViewById(R.id.min).performClick();
        HostBoot.runFor(100);

        // A second host screen started after the minimize; its own notice list must still offer
        // the settings notice.
        Activity second = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostBoot.runFor(100);
        noticeRow(second, "设置").performClick();
        HostBoot.runFor(300);
        // The restored dialog belongs to the second screen, and the old dialog's decor view must
        // be detached, not just hidden.
        assertSame(second, showingDialogTitled("设置").getOwnerActivity());
        assertFalse(settings.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void closeDisposesThePanelAndReportsTheTimeSpent() {
        Dialog main = openMainPanel(host);
        tapTile(main, "设置");
        Dialog settings = showingDialogTitled("设置");
        View content = settings.findViewById(R.id.float_notify_box);

        // Close, unlike minimize, leaves no notice and disposes the panel, while the main panel
        // under it stays showing.
        settings.findViewById(R.id.close).performClick();
        HostBoot.runFor(100);
        assertNull(showingDialogTitled("设置"));
        assertTrue(main.isShowing());
        // the time is wall-clock seconds; the report names the panel
        assertTrue(mdapLog("dev_helper_item_time").contains("click_item_name=设置^"));

        // disposed: the tile builds a new panel
        tapTile(main, "设置");
        // A different content view proves that the closed panel was not reused.
        assertNotSame(content, showingDialogTitled("设置").findViewById(R.id.float_notify_box));
    }

    @Test
    public void backAndTitleReturnToTheMainPanel() {
        // Both the back button and a tap on the title text must hide the panel and leave the main
        // panel titled 开发小助手 showing. The main dialog is looked up again by title before the
        // second tap.
        Dialog main = openMainPanel(host);
        tapTile(main, "设置");
        showingDialogTitled("设置").findViewById(R.id.back).performClick();
        HostBoot.runFor(100);
        assertNull(showingDialogTitled("设置"));
        assertNotNull(showingDialogTitled("开发小助手"));

        tapTile(showingDialogTitled("开发小助手"), "设置");
        showingDialogTitled("设置").findViewById(R.id.tv_title).performClick();
        HostBoot.runFor(100);
        assertNull(showingDialogTitled("设置"));
        assertNotNull(showingDialogTitled("开发小助手"));
    }

    @Test
    public void onePanelPerClass() {
        Dialog main = openMainPanel(host);
        tapTile(main, "设置");
        View content = showingDialogTitled("设置").findViewById(R.id.float_notify_box);
        // Taps the same tile again from the main dialog while the settings panel is already open.
        tapTile(showingDialogTitled("开发小助手"), "设置");
        HostBoot.runFor(100);

        // the second tap shows the same panel again: no second panel, no emptied dialog left behind
        List<Dialog> showing = new ArrayList<>();
        // getShownDialogs can list a dialog more than once, so duplicates are skipped. Two showing
        // dialogs means the main panel plus a single settings panel.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !showing.contains(d)) {
                showing.add(d);
            }
        }
        assertEquals(2, showing.size());
        assertSame(content, showingDialogTitled("设置").findViewById(R.id.float_notify_box));
    }

    @Test
    public void aFloatToolTileWorksWhileAPanelIsMinimized() {
        Dialog main = openMainPanel(host);
        tapTile(main, "设置");
        View content = showingDialogTitled("设置").findViewById(R.id.float_notify_box);
        showingDialogTitled("设置").findViewById(R.id.min).performClick();
        HostBoot.runFor(100);

        // 界面标注 closes all panels, the minimized one too, before it opens its float window
        try {
            // The main panel is found again by title because minimizing the settings panel left it
            // showing.
            tapTile(showingDialogTitled("开发小助手"), "界面标注");
            HostBoot.runFor(100);
            assertNull(showingDialogTitled("开发小助手"));
            // The layout-mark float window is found by its tag on the host's decor view.
            assertNotNull(host.getWindow().getDecorView().findViewWithTag("wp_layout_mark_float_win"));
            // Reopening the main panel and tapping settings must build a new panel, which shows
            // that the minimized one was disposed and not just hidden.
            tapTile(openMainPanel(host), "设置");
            assertNotSame(content, showingDialogTitled("设置").findViewById(R.id.float_notify_box));
        } finally {
            // Finishes the float window even if an assertion failed, so it is not left attached
            // for the next test.
            FloatWinManager.getInstance().finish(LayoutMarkFloatWin.class);
        }
    }

    // ---- the plug-in tiles named by the test asset ----

    public static class PluginTile implements IPanelBean {
        /**
         * Written by the constructor on whatever thread builds the tile. It is volatile because
         * that thread may be a worker while the test reads the flag on the main thread.
         */
        static volatile Boolean builtOnMainThread;
        /**
         * Shared by both tile classes: PluginTile and MissingPartTile each increment it in
         * onClick.
         */
        static volatile int clicks;

        public PluginTile() {
            builtOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override public String group() { return "TOOL"; }
        @Override public String title(Context context) { return "插件工具"; }
        @Override public Drawable icon(Context context) { return null; }
        /**
         * Returns false; disabledTileToastsAndAFalseClickClosesThePanel expects the main panel to
         * be dismissed after this click.
         */
        @Override public boolean onClick(Context context) { clicks++; return false; }
        @Override public boolean enabled(Context ctx) { return true; }
    }

    public static class MissingPartTile implements IPanelBean {
        @Override public String group() { return "TOOL"; }
        @Override public String title(Context context) { return "缺件工具"; }
        @Override public Drawable icon(Context context) { return null; }
        @Override public boolean onClick(Context context) { PluginTile.clicks++; return true; }
        /**
         * Reports disabled, so the panel is expected never to call onClick above; if it did,
         * PluginTile.clicks would rise.
         */
        @Override public boolean enabled(Context ctx) { return false; }
    }

    /**
     * Adds a package whose root assets hold a *.devhelper.json to the application's assets, as a
     * plug-in bundle would; returns what to restore.
     */
    private static ApkAssets[] installAssetTiles() throws Exception {
        // The temp file is a zip shaped like an APK, with one entry under assets/ whose name ends
        // in .devhelper.json.
        File apk = File.createTempFile("plugin-tiles", ".apk");
        apk.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        out.putNextEntry(new ZipEntry("assets/plugin.devhelper.json"));
        // JSON array of three tile entries: the two nested classes by their binary names (with $),
        // and a class that cannot be loaded, which is expected to give a disabled, untitled tile
        // under OTHER.
        out.write(("[{\"className\":\"" + PluginTile.class.getName() + "\",\"bundleName\":\"plugin\"},"
                + "{\"className\":\"" + MissingPartTile.class.getName() + "\",\"bundleName\":\"plugin\"},"
                + "{\"className\":\"no.such.Tile\",\"bundleName\":\"plugin\"}]").getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Read before addAssetPath so the caller can put back exactly the earlier set with
        // setApkAssets.
        ApkAssets[] before = assets.getApkAssets();
        assets.addAssetPath(apk.getAbsolutePath());
        return before;
    }

    // ---- helpers shared with floatwin.PortalAndNoticeTest ----

    /** Taps the portal button on the activity. */
    public static void tapPortal(Activity activity) {
        // The portal host view is found by tag, and its first child receives the touch events.
        View portal = ((ViewGroup) activity.getWindow().getDecorView().findViewWithTag(PortalFloatWin.HOST_TAG)).getChildAt(0);
        // A DOWN and then an UP 50 ms later at the same point, both with downTime t, are sent
        // directly to the view to form a tap.
        long t = SystemClock.uptimeMillis();
        portal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        portal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps the portal and waits until the grid has loaded; returns the main panel's dialog. */
    public static Dialog openMainPanel(Activity activity) {
        tapPortal(activity);
        Dialog main = showingDialogTitled("开发小助手");
        // Polls for at most 20 s of wall time. The grid loads off the main thread, so each round
        // runs the looper and then sleeps for real until the loading view is no longer VISIBLE. On
        // a timeout it returns anyway, and later tile lookups then fail.
        long end = System.nanoTime() + 20_000_000_000L;
        while (main.findViewById(R.id.loading).getVisibility() == View.VISIBLE && System.nanoTime() < end) {
            HostBoot.runFor(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more run so the loaded grid is laid out before its tiles are read.
        HostBoot.runFor(100);
        return main;
    }

    /**
     * Matches a tile by exact tv_text; title rows have no tv_text and are skipped. It throws
     * AssertionError instead of returning quietly, so a missing tile fails the test at the tap.
     */
    public static void tapTile(Dialog panel, String title) {
        ViewGroup grid = (ViewGroup) panel.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.tv_text);
            if (text != null && title.equals(String.valueOf(text.getText()))) {
                grid.getChildAt(i).performClick();
                HostBoot.runFor(100);
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The group title row above the tile, or null when there is no such tile. */
    private static String groupOf(Dialog panel, String title) {
        // Walks the grid in order, remembering the last title row, and returns that title for the
        // first tile whose text equals title. For example, rows [TOOL title, RPC时延 tile] give
        // "TOOL" for "RPC时延". An empty title matches an untitled tile.
        ViewGroup grid = (ViewGroup) panel.findViewById(R.id.gridView);
        String group = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.tv_text);
            if (text == null) {
                group = String.valueOf(((TextView) row.findViewById(R.id.tv_title)).getText());
            } else if (title.equals(String.valueOf(text.getText()))) {
                return group;
            }
        }
        return null;
    }

    public static String titleOf(Dialog dialog) {
        // Null when the dialog has no tv_title or it is not a TextView, so dialogs without a panel
        // title bar never match.
        View title = dialog.findViewById(R.id.tv_title);
        return title instanceof TextView ? String.valueOf(((TextView) title).getText()) : null;
    }

    /** The most recent showing panel dialog with this title bar text, or null. */
    public static Dialog showingDialogTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the end so that, when several showing dialogs share a title, the most
        // recently shown one wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && title.equals(titleOf(d))) {
                return d;
            }
        }
        return null;
    }

    public static ListView noticeList(Activity activity) {
        // Null while no notification window is attached to this activity's decor view.
        View host = activity.getWindow().getDecorView().findViewWithTag(NotificationFloatWin.NOTICE_HOST_TAG);
        return host == null ? null : (ListView) host.findViewById(R.id.list);
    }

    /** The showing notice row with this text, or null. */
    public static View noticeRow(Activity activity, String text) {
        ListView list = noticeList(activity);
        // A list that is not shown counts as having no notice rows, even if it still holds
        // children.
        if (list == null || !list.isShown()) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.content);
            if (text.equals(String.valueOf(content.getText()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Notices live in a window that outlasts a test: start each test with none. */
    public static void clearNotices(Activity activity) {
        ListView list = noticeList(activity);
        // Does nothing when the list or its adapter is absent, so it can be called before any
        // notice window exists.
        if (list != null && list.getAdapter() != null) {
            ((WpNoticeListAdapter) list.getAdapter()).refresh(new ArrayList<FloatNotice>());
        }
    }

    /** The usage log line written for the event, or "" when none was written. */
    public static String mdapLog(String event) {
        // Returns the first message under tag dev_mdap that contains event. An empty string
        // instead of null lets callers call contains on the result directly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dev_mdap")) {
            if (item.msg != null && item.msg.contains(event)) {
                return item.msg;
            }
        }
        return "";
    }

    /** Panels live in PanelManager, which outlasts a test: start and end with none. */
    public static void closeLeftoverPanels() {
        // Followed by a looper run so dismissals posted by closeAllPanels finish before the test
        // goes on.
        PanelManager.getInstance().closeAllPanels();
        HostBoot.runFor(100);
    }
}
