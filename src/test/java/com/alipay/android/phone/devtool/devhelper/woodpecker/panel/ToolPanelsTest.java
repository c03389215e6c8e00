/*
 * Checks the tool panels opened from the main panel's tiles. Each test starts one through
 * MainPanelTiles.tap, which opens the main panel and clicks the tile of an item class, then works
 * the panel's views. The checks cover stored preferences, static flags of monitor helpers, started
 * intents, alert dialogs and toasts. tearDown dismisses every showing dialog so no panel survives
 * into the next test. Private static helper fields are read by reflection, a TextRecorder canvas
 * captures the text a view draws so the layout tree can be checked without pixels, and one test
 * swaps in an ActivityManager shadow that refuses to clear data.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.FpsRealTimeMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemoryRealTimeMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.SmoothMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AboutItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ActivityAssistPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.BundleInfoPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ClearDataItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.HierarchyAnalysisPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.RealTimeMonitorPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.SettingPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.JankFrameActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.AccessibilityCheckMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ClickableAreaMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.JumpUtils;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.NotifyUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.TextLengthMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.RealTimeMonitorChart;
import com.alipay.mobile.framework.HostActivity;
import com.mpaas.android.ex.helper.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The panels behind the main panel's tiles, each started by tapping its tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolPanelsTest {

    /**
     * The host screen from HostBoot; the float charts of the real-time monitor are looked up on
     * its decor view.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = HostBoot.hostScreen().get();
    }

    @After
    public void tearDown() {
        // Dismisses every dialog still showing, including alert dialogs, so panels from this test
        // do not reach the next one.
        MainPanelTiles.closePanels();
    }

    @Test
    public void settingRowsStoreTheirStateSwitchTheMonitorsAndShowItWhenReopened() throws Exception {
        MainPanelTiles.tap(SettingPanelItem.class);
        Dialog panel = ShadowDialog.getLatestDialog();
        // The six rows in a fixed order. states() reads them in this order, so each expected
        // string runs text length, click area, accessibility, jank frame, float notify, logging.
        int[] rows = {R.id.text_length_box, R.id.click_area_box, R.id.accessibility_box, R.id.jank_frame_box,
                R.id.float_notify_box, R.id.mdh_dk_logging};
        // the boot switched the first three monitors on
        assertEquals("on on on off on on", states(panel, rows));

        for (int row : rows) {
            // Clicking the row box, not the Switch inside it, toggles each setting; every row
            // flips once.
            panel.findViewById(row).performClick();
        }
        HostBoot.runFor(100);
        // The preferences hold the strings "true" and "false". The jank-frame row goes from off to
        // on, the other four stored rows go from on to off.
        assertEquals("false", CacheUtil.getSharedPrefString("setting_text_length_monitor_status"));
        assertEquals("false", CacheUtil.getSharedPrefString("setting_click_area_monitor_status"));
        assertEquals("false", CacheUtil.getSharedPrefString("setting_accessibility_view_monitor_status"));
        assertEquals("true", CacheUtil.getSharedPrefString("setting_jank_frame_monitor_status"));
        assertEquals("false", CacheUtil.getSharedPrefString("setting_float_notify"));
        assertFalse(opened(TextLengthMonitorHelper.class));
        assertFalse(opened(ClickableAreaMonitorHelper.class));
        assertFalse(opened(AccessibilityCheckMonitorHelper.class));
        assertTrue(SmoothMonitor.getInstance().isEnabled());
        // NotifyUtil keeps this flag in a private static field; reflection returns it boxed, hence
        // the comparison with Boolean.FALSE.
        assertEquals(Boolean.FALSE, staticField(NotifyUtil.class, "floatNotifyEnabled"));
        // The default passed is true, so false here proves the value was written as false and is
        // not just missing. The later check uses a default of false for the same reason.
        assertFalse(SharedPrefsUtil.getBoolean(RuntimeEnvironment.getApplication(), "log_info_open", true));

        panel.findViewById(R.id.close).performClick();
        HostBoot.runFor(100);
        assertFalse(panel.isShowing());
        // The reopened panel must read its switch states back from what was stored, so all six
        // rows show flipped.
        MainPanelTiles.tap(SettingPanelItem.class);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertEquals("off off off on off off", states(reopened, rows));

        // and back on
        for (int row : rows) {
            // A second click on every row turns each setting back.
            reopened.findViewById(row).performClick();
        }
        HostBoot.runFor(100);
        assertTrue(opened(TextLengthMonitorHelper.class));
        assertTrue(opened(ClickableAreaMonitorHelper.class));
        assertTrue(opened(AccessibilityCheckMonitorHelper.class));
        // Jank frame is off again, so SmoothMonitor must be disabled.
        assertFalse(SmoothMonitor.getInstance().isEnabled());
        assertEquals(Boolean.TRUE, staticField(NotifyUtil.class, "floatNotifyEnabled"));
        assertTrue(SharedPrefsUtil.getBoolean(RuntimeEnvironment.getApplication(), "log_info_open", false));
    }

    @Test
    public void activityAssistShowsTheTopScreenAndFollowsTheNextResumedOne() throws Exception {
        MainPanelTiles.tap(ActivityAssistPanelItem.class);
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        // The panel text is passed as the assertion message so that a failure prints what was
        // shown.
        assertTrue(content.getText().toString(), content.getText().toString()
                .contains("viewId(activity名称):\n" + HostActivity.class.getName() + "\n"));

        // The thread returned by HostBoot.tickClock is interrupted in finally so it stops even
        // when an assertion fails.
        Thread ticker = HostBoot.tickClock();
        try {
            // The devhelper schema with path jankFrame is expected to start JankFrameActivity_.
            // The started intent is taken from the shadow application, given an orderId extra and
            // used to build and resume the activity.
            JumpUtils.processSchema("alipays://platformapi/startapp?appId=devhelper&path=jankFrame");
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next.putExtra("orderId", "42");
            assertEquals(JankFrameActivity_.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(JankFrameActivity_.class, next).setup();
            HostBoot.runFor(200);
        } finally {
            ticker.interrupt();
        }
        // After the new screen resumes, the panel text starts with the schema's appId, names the
        // new activity and lists the extra as a quoted "orderId": "42" pair.
        String shown = content.getText().toString();
        assertTrue(shown, shown.startsWith("appId:\ndevhelper\n\n"));
        assertTrue(shown, shown.contains("viewId(activity名称):\n" + JankFrameActivity_.class.getName() + "\n"));
        assertTrue(shown, shown.contains("\"orderId\": \"42\""));
    }

    @Test
    public void bundleInfoListsTheBundlesWithTheirVersionsAndFiltersThemBySearch() throws Exception {
        MainPanelTiles.tap(BundleInfoPanelItem.class);
        Dialog panel = ShadowDialog.getLatestDialog();
        ListView all = (ListView) panel.findViewById(R.id.bundle_list);
        ListView found = (ListView) panel.findViewById(R.id.search_list);
        List<String> rows = rows(all);
        // Rows are numbered from 1 in list order; rows() reads only the children currently laid
        // out.
        assertTrue(rows.toString(), rows.contains("1.Bundle名:com-mpaas-android-dev-helper-devhelper 版本号1.0.0.0"));
        assertTrue(rows.toString(), rows.contains("3.Bundle名:com-alipay-mobile-framework 版本号10.1.60.20"));
        assertEquals(View.GONE, found.getVisibility());

        ((EditText) panel.findViewById(R.id.search_input)).setText("alipay-mobile");
        HostBoot.runFor(100);
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals("[1.Bundle名:com-alipay-mobile-framework 版本号10.1.60.20, "
                + "2.Bundle名:com-alipay-mobile-commonui 版本号10.1.60.12]", rows(found).toString());

        ((EditText) panel.findViewById(R.id.search_input)).setText("");
        HostBoot.runFor(100);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void clearDataAsksFirstAndClearsOnlyWhenConfirmed() throws Exception {
        MainPanelTiles.tap(ClearDataItem.class);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认清除数据？", shadowOf(ask).getMessage().toString());
        // Cancel must dismiss the dialog without a clear, which the shadow ActivityManager would
        // otherwise record.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HostBoot.runFor(100);
        assertFalse(ask.isShowing());
        assertFalse(shadowOf(activityManager()).isApplicationUserDataCleared());

        MainPanelTiles.tap(ClearDataItem.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostBoot.runFor(100);
        assertTrue(shadowOf(activityManager()).isApplicationUserDataCleared());
        // No toast on success, because the toast is shown only when the clear is refused.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RefusingActivityManager.class)
    public void clearDataToastsWhenTheSystemRefuses() throws Exception {
        // Runs with RefusingActivityManager, so confirming the dialog hits the failure branch.
        MainPanelTiles.tap(ClearDataItem.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostBoot.runFor(100);
        assertEquals("清除数据失败", ShadowToast.getTextOfLatestToast());
    }

    /** A system that refuses to clear the app's data. */
    @Implements(ActivityManager.class)
    public static class RefusingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected boolean clearApplicationUserData() {
            // Returning false reports that the system refused to clear the app's data.
            return false;
        }
    }

    @Test
    public void layoutAnalysisCountsTheViewsAndDrawsTheTreeWithItsTimes() throws Exception {
        MainPanelTiles.tap(HierarchyAnalysisPanelItem.class);
        Dialog panel = ShadowDialog.getLatestDialog();
        TextView profile = (TextView) panel.findViewById(R.id.profile_btn);
        TextView info = (TextView) panel.findViewById(R.id.info_text);
        // the profile runs on a worker that waits for the main thread to measure, lay out and draw
        for (int i = 0; i < 300 && !("性能分析".contentEquals(profile.getText()) && info.getText().length() > 0); i++) {
            Thread.sleep(10);
            HostBoot.runFor(20);
        }
        assertEquals("性能分析", profile.getText().toString());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.loading).getVisibility());
        // The expected line is the host activity name, 2 views, a maximum depth of 3 and an
        // average depth of 2.0, for the host screen's tree as this runner lays it out.
        assertEquals(HostActivity.class.getName() + "\nview总数:2\n最大深度:3\n平均深度: 2.0", info.getText().toString());

        ViewGroup box = (ViewGroup) panel.findViewById(R.id.hv_box);
        TextRecorder canvas = new TextRecorder();
        // The tree is drawn by the last child of hv_box. Drawing it into a TextRecorder keeps
        // every drawText string, and all times are 0 under this runner.
        box.getChildAt(box.getChildCount() - 1).draw(canvas);
        assertTrue(canvas.texts.toString(), canvas.texts.contains("1.FrameLayout(measure:0, layout:0, draw:0)"));
        assertTrue(canvas.texts.toString(), canvas.texts.contains("2.TextView(measure:0, layout:0, draw:0)"));
    }

    @Test
    public void realTimeMonitorSwitchesOpenAndCloseTheirFloatCharts() throws Exception {
        MainPanelTiles.tap(RealTimeMonitorPanelItem.class);
        Dialog panel = ShadowDialog.getLatestDialog();
        View decor = host.getWindow().getDecorView();

        // Clicking the wrapper toggles the switch and adds the chart host view;
        // HostBoot.surfaceReady is then given that view, found by its tag.
        panel.findViewById(R.id.memory_monitor_switch_wrapper).performClick();
        HostBoot.surfaceReady(decor.findViewWithTag("memory_real_time_monitor_host_tag"));
        HostBoot.runFor(100);
        assertTrue(((Switch) panel.findViewById(R.id.memory_monitor_switch)).isChecked());
        assertTrue(MemoryRealTimeMonitor.getInstance().isMonitorOn());
        panel.findViewById(R.id.memory_monitor_switch_wrapper).performClick();
        HostBoot.runFor(100);
        // Turning the monitor off must remove the chart host view from the decor view.
        assertNull(decor.findViewWithTag("memory_real_time_monitor_host_tag"));
        assertFalse(MemoryRealTimeMonitor.getInstance().isMonitorOn());

        // (no looper run while the FPS monitor is on: its frame callback never lets the looper idle)
        panel.findViewById(R.id.fps_monitor_switch_wrapper).performClick();
        HostBoot.surfaceReady(decor.findViewWithTag("fps_real_time_monitor_host_tag"));
        assertTrue(FpsRealTimeMonitor.getInstance().isMonitorOn());
        panel.findViewById(R.id.fps_monitor_switch_wrapper).performClick();
        HostBoot.runFor(100);
        assertNull(decor.findViewWithTag("fps_real_time_monitor_host_tag"));
        assertFalse(FpsRealTimeMonitor.getInstance().isMonitorOn());
    }

    @Test
    public void aChartClosedBeforeItsSurfaceIsSizedClosesAtOnce() throws Exception {
        MainPanelTiles.tap(RealTimeMonitorPanelItem.class);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.memory_monitor_switch_wrapper).performClick();
        // The first RealTimeMonitorChart under the decor view; its surface has not been sized yet.
        final RealTimeMonitorChart chart = HostBoot.findAll(host.getWindow().getDecorView(), RealTimeMonitorChart.class).get(0);
        // should the close wait for the surface, this sizes it after 3 s and lets the run go on
        Thread sizer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    shadowOf(chart).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, 1, 1);
                } catch (InterruptedException e) {
                    // closed in time
                }
            }
        });
        // The sizer would size the surface only after 3 s, so a close that finishes within 2 s of
        // wall time did not wait for the surface.
        sizer.start();
        long start = System.nanoTime();
        panel.findViewById(R.id.memory_monitor_switch_wrapper).performClick();
        HostBoot.runFor(100);
        // Interrupting ends the sizer's sleep so it never emits a surface change after the test.
        sizer.interrupt();
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        assertNull(host.getWindow().getDecorView().findViewWithTag("memory_real_time_monitor_host_tag"));
    }

    @Test
    public void aboutOpensItsPageInAViewer() throws Exception {
        // This tile starts an ACTION_VIEW intent for its page instead of opening a panel.
        MainPanelTiles.tap(AboutItem.class);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://docs.example/docs/2/106209"), view.getData());
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.ACTIVITY_SERVICE);
    }

    /**
     * Adds one token for each Switch among each row's direct children, joined by single spaces,
     * for example "on on on off on on". A row without a direct Switch child adds nothing.
     */
    private static String states(Dialog panel, int[] rows) {
        StringBuilder sb = new StringBuilder();
        for (int row : rows) {
            ViewGroup box = (ViewGroup) panel.findViewById(row);
            for (int i = 0; i < box.getChildCount(); i++) {
                if (box.getChildAt(i) instanceof Switch) {
                    sb.append(sb.length() > 0 ? " " : "").append(((Switch) box.getChildAt(i)).isChecked() ? "on" : "off");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Each entry is the name text and the version text joined by a space, only for rows currently
     * attached to the list.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.version)).getText());
        }
        return rows;
    }

    private static boolean opened(Class<?> helper) throws Exception {
        // Reads the private static flag named opened that each monitor helper keeps.
        return (Boolean) staticField(helper, "opened");
    }

    private static Object staticField(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones; the
        // receiver is null because the field is static.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Keeps the text a view draws. */
    static class TextRecorder extends Canvas {
        final List<String> texts = new ArrayList<>();

        /**
         * Only this drawText overload is recorded; text drawn through other overloads is not
         * captured.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }
}
