/*
 * Boots the host under Robolectric and checks the tool's start-up and switch-off paths: the float
 * windows and default monitor settings after boot, the posted init task, the deactivation rules (a
 * monkey process, a non-debuggable build, a device setting), the app-start timing event, the
 * tab-change broadcast and the scheme that opens a page. Tests change global state (the force
 * flag, the running-process list, a clock thread, event receivers), and each piece is put back in
 * tearDown or a finally block so the next test starts from a plainly booted app.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.CrashLogActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.StartupPerformanceHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.HostActivity;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.SchemeService;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.IEventReceiver;
import com.mpaas.android.dev.helper.utils.CheckDebugModeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private Thread ticker;

    @After
    public void tearDown() {
        // Clears the force switch that deactivationFollowsItsRules sets to false, so later tests
        // see the default.
        CheckDebugModeUtils.FLAG_DEVHEPER_FORCE = null;
        // Leaves only the app's own process in the running list; a monkey process left there would
        // make shouldDeactivation true in the next test.
        runProcess(RuntimeEnvironment.getApplication().getPackageName());
        if (ticker != null) {
            // Stops the clock thread that adviceTimesAnAppStartUntilItsScreenHasFocus starts,
            // which would otherwise keep moving the clock on.
            ticker.interrupt();
        }
    }

    /**
     * A float window is found by its tag in the activity's decor view; null means that window is
     * not attached there.
     */
    static View floatWindow(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void bootShowsPortalAndNoticeWindowsAndSwitchesDefaultMonitorsOn() {
        HostActivity host = HostBoot.hostScreen().get();

        assertNotNull(floatWindow(host, "portal_float_win"));
        assertNotNull(floatWindow(host, "WP_NOTICE_HOST"));
        // Boot stores each of these four monitor switches as the string "true", read here straight
        // from shared preferences.
        for (String key : new String[]{"setting_accessibility_view_monitor_status", "setting_text_length_monitor_status",
                "setting_collectspm_view_monitor_status", "setting_click_area_monitor_status"}) {
            assertEquals(key, "true", CacheUtil.getSharedPrefString(key));
        }
    }

    @Test
    public void initTaskPostsInitToTheMainLooper() {
        // Lets the boot's own init finish first, so it cannot overwrite the value written next.
        HostBoot.runFor(500);
        CacheUtil.putSharedPrefString("setting_click_area_monitor_status", "false");

        // run only posts the init to the main looper, so right after it the "false" written above
        // is unchanged.
        new DevHelperInitTask().run();
        assertEquals("false", CacheUtil.getSharedPrefString("setting_click_area_monitor_status"));

        // Once the looper runs the posted init, the switch is written back to its default "true".
        HostBoot.runFor(500);
        assertEquals("true", CacheUtil.getSharedPrefString("setting_click_area_monitor_status"));
    }

    @Test
    public void deactivationFollowsItsRules() {
        assertFalse(WoodpeckerUtil.shouldDeactivation());

        // A process named as the monkey tool in the running list is enough to turn the tools off.
        runMonkey();
        assertTrue("a monkey run turns it off even when forced on", WoodpeckerUtil.shouldDeactivation());
        // Puts the list back to the app alone so the monkey no longer decides the checks that
        // follow.
        runProcess(RuntimeEnvironment.getApplication().getPackageName());

        // With the force switch off, the application's debuggable flag decides.
        CheckDebugModeUtils.FLAG_DEVHEPER_FORCE = false;
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue("a release build is off", WoodpeckerUtil.shouldDeactivation());

        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(WoodpeckerUtil.shouldDeactivation());
        // The provider reads this static value on every query, so changing it later changes the
        // next answer.
        DeactivationSetting.value = "1";
        // Registers the provider under the authority that the deactivation check queries.
        Robolectric.setupContentProvider(DeactivationSetting.class, "com.alipay.setting");
        assertTrue("the setting provider's \"1\" turns it off", WoodpeckerUtil.shouldDeactivation());
        DeactivationSetting.value = "yes";
        // "yes" is neither accepted value, so the same provider no longer turns the tools off.
        assertFalse("only \"true\" or \"1\" count", WoodpeckerUtil.shouldDeactivation());
    }

    @Test
    public void anActivityCreatedWhileDeactivatedShutsTheToolsDown() {
        HostActivity first = HostBoot.hostScreen().get();
        // The first screen was set up before this; from here on deactivation is true.
        runMonkey();

        HostActivity second = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Creating an activity while deactivated shuts the tools down, so the portal window goes
        // from the earlier screen as well.
        HostBoot.runFor(100);

        assertNull(floatWindow(first, "portal_float_win"));
        assertNull(floatWindow(second, "portal_float_win"));
    }

    @Test
    public void adviceTimesAnAppStartUntilItsScreenHasFocus() {
        HostBoot.hostScreen();
        // The wait for the page times itself with SystemClock, which stands still under the paused
        // clock, so this thread moves it on; tearDown stops it.
        ticker = HostBoot.tickClock();
        final Map<String, Object> got = new HashMap<>();
        IEventReceiver receiver = new IEventReceiver() {
            @Override
            public void onEvent(String event, Object content) {
                // The event content is a map; its entries are copied so the asserts below can read
                // them after delivery.
                got.putAll((Map<String, Object>) content);
            }
        };
        // EventsManager is shared, so the finally block unregisters the receiver to keep it out of
        // other tests.
        EventsManager.getInstance().register(receiver, "woodpecker_got_app_start");
        try {
            LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .startApp(null, Constant.APPID, bundleOf("path", "crashlog"));
            // Robolectric records started activities instead of creating them; the recorded intent
            // is built into the page next.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Giving the started page window focus ends the timing and fires the event.
            Robolectric.buildActivity(CrashLogActivity_.class, started).setup().windowFocusChanged(true);

            assertEquals(Constant.APPID, got.get("appId"));
            assertTrue(got.get("time") instanceof Long);
        } finally {
            EventsManager.getInstance().unRegister(receiver);
        }
    }

    @Test
    public void tabChangeReachesTheReceiverThroughTheMetaInfoRegistration() throws Exception {
        HostBoot.hostScreen();
        // hasStartup is a private static flag; reflection resets it to false so only the broadcast
        // can set it again.
        Field started = StartupPerformanceHelper.class.getDeclaredField("hasStartup");
        started.setAccessible(true);
        started.set(null, false);
        ShadowLog.clear();

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.alipay.mobile.LAUNCHER_TAB_CHANGED"));
        // A short looper run delivers the local broadcast to its receiver.
        HostBoot.runFor(10);

        assertTrue((Boolean) started.get(null));
    }

    @Test
    public void schemeStartsTheDevhelperAppWithItsQueryAsParams() {
        HostBoot.hostScreen();
        SchemeService schemes = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(SchemeService.class.getName());

        // The appId picks the app, and the other query pairs become extras of the started intent.
        schemes.process(Uri.parse("alipays://platformapi/startapp?appId=devhelper&path=crashlog&from=test"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashLogActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("crashlog", started.getStringExtra("path"));
        assertEquals("test", started.getStringExtra("from"));

        // a path with no page opens nothing
        schemes.process(Uri.parse("alipays://platformapi/startapp?appId=devhelper&path=nosuchpage"));
        // A path that maps to no page starts no activity, so nothing further is recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void runMonkey() {
        runProcess("com.android.commands.monkey");
    }

    /**
     * Replaces the ActivityManager's process list with one process of that name; the deactivation
     * check reads this list.
     */
    private static void runProcess(String name) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = name;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static android.os.Bundle bundleOf(String key, String value) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** The device's settings provider, answering the deactivation switch. */
    public static class DeactivationSetting extends ContentProvider {
        /**
         * Static so a test can set the answer both before and after the provider is registered.
         */
        static String value;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or selection, answers one row with a single "value"
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
