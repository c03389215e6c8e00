/*
 * Drives the host screen under Robolectric to check the portal button and the floating notices. A
 * portal tap should open the main panel and log an event, unless the process list shows the Monkey
 * command, in which case only a toast appears. Notices posted through NotifyUtil should merge to
 * one row per type, run their scheme when tapped, and stay off the tool's own pages. setUp and
 * tearDown close leftover panels, clear notices and reset the float-notify setting, so no test
 * sees windows or settings left by another.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.JankFrameActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.NotifyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.clearNotices;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.closeLeftoverPanels;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.mdapLog;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.noticeList;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.noticeRow;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.openMainPanel;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.showingDialogTitled;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.tapPortal;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The portal button on the host screen and the floating notices (NotificationFloatWin).
 */
@RunWith(RobolectricTestRunner.class)
public class PortalAndNoticeTest {

    /**
     * Tapping the jank notice is expected to start JankFrameActivity_, which is how the notice
     * test tells that this scheme ran.
     */
    private static final String JANK = "alipays://platformapi/startapp?appId=devhelper&path=jankFrame";
    private static final String MEMORY = "alipays://platformapi/startapp?appId=devhelper&path=memorySnapShot";

    /**
     * Host activity from HostBoot; the portal, notice list and panels are all looked up through
     * it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Cleanup runs before the host is fetched, so the host comes up without panels or a cached
        // setting from an earlier test.
        closeLeftoverPanels();
        resetFloatNotifySetting();
        host = HostBoot.hostScreen().get();
        // Needs the host, so it has to come after the host is fetched.
        clearNotices(host);
    }

    @After
    public void tearDown() throws Exception {
        closeLeftoverPanels();
        clearNotices(host);
        resetFloatNotifySetting();
    }

    @Test
    public void portalTapOpensTheMainPanelAndReportsIt() {
        tapPortal(host);
        // Lets queued UI work run before the dialog is looked up; without it the panel may not be
        // showing yet.
        HostBoot.runFor(100);

        Dialog main = showingDialogTitled("开发小助手");
        assertNotNull(main);
        // When the panel is opened from the portal, the view R.id.min is expected to be GONE.
        assertEquals(View.GONE, main.findViewById(R.id.min).getVisibility());
        // The tap must also log a dev_helper_active event, read back through mdapLog.
        assertFalse(mdapLog("dev_helper_active").isEmpty());
    }

    @Test
    public void whileMonkeyRunsThePortalOnlyToasts() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Saved so the finally block can restore it. A null result is replaced by an empty list
        // there, because setProcesses is given a list.
        List<ActivityManager.RunningAppProcessInfo> before = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo monkey = new ActivityManager.RunningAppProcessInfo();
        monkey.processName = "com.android.commands.monkey";
        // The only listed process is named as the Monkey command, which the portal is expected to
        // check before it opens anything.
        shadowOf(am).setProcesses(Collections.singletonList(monkey));
        try {
            tapPortal(host);
            HostBoot.runFor(100);

            assertEquals("检查到Monkey在运行，不启动开发小助手！", ShadowToast.getTextOfLatestToast());
            assertNull(showingDialogTitled("开发小助手"));
        } finally {
            // Runs even when an assertion fails, so later tests see the real process list.
            shadowOf(am).setProcesses(before != null ? before : new ArrayList<ActivityManager.RunningAppProcessInfo>());
        }
    }

    @Test
    public void noticesShowOnePerGroupAndATapRunsTheScheme() {
        // Three posts, two of the same type: the duplicate jank notice should merge, so the list
        // adapter counts 2 rows, not 3.
        NotifyUtil.notifyFloatIfEnable("type_jank", JANK, "卡顿!");
        NotifyUtil.notifyFloatIfEnable("type_jank", JANK, "卡顿!");
        NotifyUtil.notifyFloatIfEnable("type_memory", MEMORY, "内存警告!");
        HostBoot.runFor(100);

        assertEquals(2, noticeList(host).getAdapter().getCount());
        assertNotNull(noticeRow(host, "内存警告!"));
        // Only the jank row is tapped; afterwards that row must be gone while the memory row
        // stays.
        noticeRow(host, "卡顿!").performClick();
        HostBoot.runFor(300);

        // The activity start is how the test observes that the row's scheme was run.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().endsWith("JankFrameActivity_"));
        assertNull(noticeRow(host, "卡顿!"));
        assertNotNull(noticeRow(host, "内存警告!"));
        // float windows keep off the tool's own pages
        Activity jankPage = Robolectric.buildActivity(JankFrameActivity_.class, started).setup().get();
        HostBoot.runFor(100);
        // Neither the portal host view (found by PortalFloatWin.HOST_TAG) nor a notice list may
        // exist on the tool's page.
        assertNull(jankPage.getWindow().getDecorView().findViewWithTag(PortalFloatWin.HOST_TAG));
        assertNull(noticeList(jankPage));
    }

    @Test
    public void theFloatNotifySettingTurnsNoticesOff() {
        tapTile(openMainPanel(host), "设置");
        // The click flips the setting from the value restored in setUp, which the notice test
        // shows lets notices through, so here it turns them off.
        showingDialogTitled("设置").findViewById(R.id.float_notify_box).performClick();
        HostBoot.runFor(100);

        NotifyUtil.notifyFloatIfEnable("type_jank", JANK, "卡顿!");
        HostBoot.runFor(100);
        // With the setting off, the notice must never reach the host screen.
        assertNull(noticeRow(host, "卡顿!"));
    }

    /** NotifyUtil keeps the setting in a static after its first read: forget it. */
    private static void resetFloatNotifySetting() throws Exception {
        // setAccessible lets the test write the static whatever its access. A null value is
        // possible only because the field holds a reference type.
        Field cached = NotifyUtil.class.getDeclaredField("floatNotifyEnabled");
        cached.setAccessible(true);
        cached.set(null, null);
    }
}
