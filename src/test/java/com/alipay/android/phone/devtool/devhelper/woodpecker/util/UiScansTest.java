/*
 * Opens HostHomeBundle pages, lets the UI scans run past their one-second limits, and then checks
 * what reached the DefectTrackerServer opened in setUp and named in the property
 * woodpecker.defect.host. moduleTeam gives Android module 8 the members whose work numbers the
 * filed defects are expected to carry. Defect titles are rebuilt here from resource names, so each
 * test looks its defect up by title. Scans that read views on the main thread are awaited with the
 * main looper idled between polls (awaitDefectOnMain, awaitField); those that file when a page is
 * paused are awaited through tracker.awaitDefect.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.dev.helper.events.EventsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import defecttracker.DefectTrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI scans (small click targets, cut-off texts, views with nothing to speak) on the host's
 * pages, switched on by delayInit, filing what they find in the defect tracker (the stand-in on
 * this machine, reached through the setting woodpecker.defect.host).
 */
@RunWith(RobolectricTestRunner.class)
public class UiScansTest {
    /**
     * Resource names as the scans report them for R.id.close, R.id.title, R.id.icon and
     * R.id.confirm.
     */
    private static final String CLOSE = "app:id/close";
    private static final String TITLE = "app:id/title";
    private static final String ICON = "app:id/icon";
    private static final String CONFIRM = "app:id/confirm";

    /**
     * A new server each test, stopped in tearDown after the property pointing at it is cleared.
     */
    private DefectTrackerServer tracker;
    /**
     * Started only by the tab-change test, hence the null check in tearDown.
     */
    private Thread ticker;

    @Before
    public void setUp() {
        tracker = DefectTrackerServer.open();
        System.setProperty("woodpecker.defect.host", tracker.getUrl());
        // An iOS module for the same bundle sits beside the Android one; the expected work numbers
        // come only from module 8's members, so defects must be routed to the Android module.
        tracker.addModule(7, "iOS", HostHomeBundle.BUNDLE);
        tracker.addModule(8, "Android", HostHomeBundle.BUNDLE);
        HostBoot.hostScreen();
        // load casts the runtime application to HostApplication and uses the launcher agent, so it
        // follows host setup.
        HostHomeBundle.load();
    }

    @After
    public void tearDown() {
        if (ticker != null) {
            ticker.interrupt();
        }
        // Off again as the settings leave it, so the other tests' pages are not checked for it.
        EventsManager.getInstance().post("woodpecker_accessibility_view_monitor_status_changed", "false");
        // The property is cleared before the server stops.
        System.clearProperty("woodpecker.defect.host");
        tracker.stop();
    }

    /**
     * The assertions show how the roles are filled: the click-area scan assigns 1001 and names
     * 1003 as tester, while the text-length and accessibility scans assign 1002.
     */
    private void moduleTeam() {
        tracker.addMember(8, 29, 1001);
        tracker.addMember(8, 40, 1002);
        tracker.addMember(8, 30, 1003);
    }

    @Test
    public void clickAreaScanFilesTheSmallTargetOfAPageLeftAfterASecond() throws Exception {
        moduleTeam();
        ActivityController<HostHomeBundle.ScanPage> page = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // A real second on the page before pause, since pages left sooner are not filed (see the
        // skip test).
        Thread.sleep(1000);
        page.pause();

        Map<String, String> defect = tracker.awaitDefect(clickAreaTitle(CLOSE));
        assertNotNull(defect);
        assertTrue(defect.get("description"), defect.get("description").contains("<b>bundleName = com-example-home</b>"));
        // The 10 x 10 px layout is reported as 10dp, so px and dp are one to one in this
        // environment.
        assertTrue(defect.get("description").contains("height = 10dp<br/>width = 10dp"));
        assertEquals("1001", defect.get("assignerWorkNo"));
        assertEquals("1003", defect.get("testerWorkNo"));
    }

    @Test
    public void textLengthScanFilesTheCutOffTitleASecondAfterThePageShows() throws Exception {
        moduleTeam();
        HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // The text-length check is timed from the page showing, so the clock is run forward
        // instead of the page being left.
        HostBoot.runFor(1000);

        Map<String, String> defect = awaitDefectOnMain(textLengthTitle(TITLE));
        assertNotNull(defect);
        assertTrue(defect.get("description"), defect.get("description").contains("text = 一段放不下的很长很长的标题"));
        // realWidth 8 is the title's 8 px layout width.
        assertTrue(defect.get("description").contains("realWidth = 8"));
        assertEquals("1002", defect.get("assignerWorkNo"));
    }

    @Test
    public void accessibilityScanFilesTheSilentButtonOfTheHomeScreenOnATabChange() throws Exception {
        moduleTeam();
        ticker = HostBoot.tickClock();
        rebindAccessibilityScan();
        HostHomeBundle.open(HostHomeBundle.AlipayLogin.class);
        Thread.sleep(1000);

        // The broadcast carries the home app's id; AlipayLogin is treated as the home screen, so
        // its views are checked.
        Intent tabChanged = new Intent("com.alipay.mobile.LAUNCHER_TAB_CHANGED").putExtra("data", HostHomeBundle.APP_ID);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(tabChanged);
        HostBoot.runFor(1000);

        Map<String, String> defect = awaitDefectOnMain(accessibilityTitle(ICON));
        assertNotNull(defect);
        assertTrue(defect.get("description"), defect.get("description").contains("info = Error:View可点击or可得到焦点,但未设置文字描述"));
        // The home tab's app is reported under its widget group.
        assertTrue(defect.get("description").contains("activityName = com.alipay.android.phone.home.widget.HomeWidgetGroup"));
        assertEquals("1002", defect.get("assignerWorkNo"));
    }

    @Test
    public void accessibilityScanFilesWhatItsMainThreadChecksFindOnAPageLeftAfterASecond() throws Exception {
        moduleTeam();
        rebindAccessibilityScan();
        ActivityController<HostHomeBundle.ScanPage> page = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // A delegate that gives the button nothing to speak.
        page.get().findViewById(R.id.confirm).setAccessibilityDelegate(new View.AccessibilityDelegate());
        Thread.sleep(1000);
        page.pause();

        // The empty delegate on confirm is what this defect reports; the page's silent icon is
        // filed under a different title.
        Map<String, String> defect = awaitDefectOnMain(accessibilityTitle(CONFIRM));
        assertNotNull(defect);
        assertTrue(defect.get("description"), defect.get("description").contains("info = Warning:View设置了一个AccessibilityDelegate空代理"));
        assertTrue(defect.get("description").contains("activityName = " + HostHomeBundle.ScanPage.class.getName()));
    }

    @Test
    public void clickAreaScanSkipsPagesLeftWithinASecondAndTargetsOf20dp() throws Exception {
        moduleTeam();
        // ScanPage is paused at once, well under a second, so nothing is filed from it; only
        // OtherPage can account for the close defect.
        HostHomeBundle.open(HostHomeBundle.ScanPage.class).pause();
        ActivityController<HostHomeBundle.OtherPage> other = HostHomeBundle.open(HostHomeBundle.OtherPage.class);
        Thread.sleep(1000);
        other.pause();

        Map<String, String> defect = tracker.awaitDefect(clickAreaTitle(CLOSE));
        assertTrue("filed from the page that stayed", defect.get("description").contains("HostHomeBundle$OtherPage"));
        // confirm (100 x 48) and icon (48 x 48) are big enough not to be filed, unlike the 10 x 10
        // close.
        assertNull(tracker.findDefect(clickAreaTitle("app:id/confirm")));
        assertNull(tracker.findDefect(clickAreaTitle(ICON)));
    }

    @Test
    public void aDefectFiledBeforeIsReopenedOrReassignedOnlyFromANewerVersion() throws Exception {
        moduleTeam();
        // A closed defect (status 8) and one held by an assignee outside the team, both created in
        // version "0", so the running build counts as newer.
        String closed = tracker.addDefect(filed(clickAreaTitle(CLOSE), "8", "0", "1001"));
        String heldByPlaceholder = tracker.addDefect(filed(textLengthTitle(TITLE), "2", "0", "193721"));
        // The start switches every scan on; the accessibility one would file the page's icon too.
        EventsManager.getInstance().post("woodpecker_accessibility_view_monitor_status_changed", "false");
        ActivityController<HostHomeBundle.ScanPage> page = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        // The clock is run for the text-length scan, then a real second passes for the click-area
        // scan before the page is left.
        HostBoot.runFor(1000);
        Thread.sleep(1000);
        page.pause();

        // Reopening sets the closed defect to status 9; the held one is reassigned to 1002 with
        // tester 1003.
        assertEquals("9", awaitField(closed, "statusId", "9"));
        assertEquals("1002", awaitField(heldByPlaceholder, "assignerWorkNo", "1002"));
        assertEquals("1003", defect(heldByPlaceholder).get("testerWorkNo"));
        // Both findings update the existing defects instead of filing new ones.
        assertEquals("no second defect", 2, tracker.getDefects().size());
    }

    @Test
    public void withoutAnOwnerOnlyTheClickAreaScanFilesAndTheTesterFallsBackToTheAssigner() throws Exception {
        // Only member 29 exists: no one fills the text-length scan's role, and the click-area
        // scan's tester falls back to 1001.
        tracker.addMember(8, 29, 1001);
        ActivityController<HostHomeBundle.ScanPage> page = HostHomeBundle.open(HostHomeBundle.ScanPage.class);
        HostBoot.runFor(1000);
        // Waiting for the text-length search shows that scan did run, so the null check below is
        // not passing merely because it had not run yet.
        awaitCall("defect.search", textLengthTitle(TITLE));
        Thread.sleep(1000);
        page.pause();

        Map<String, String> defect = tracker.awaitDefect(clickAreaTitle(CLOSE));
        assertEquals("1001", defect.get("testerWorkNo"));
        assertNull(tracker.findDefect(textLengthTitle(TITLE)));
    }

    /**
     * The scans watch the home screen through the application's lifecycle callbacks, registered
     * when they are switched on; each test runs a new application, so the scan is switched off
     * and on again as the settings panel does.
     */
    private static void rebindAccessibilityScan() {
        // Off, then on, so the lifecycle callbacks are registered on this test's application.
        EventsManager.getInstance().post("woodpecker_accessibility_view_monitor_status_changed", "false");
        EventsManager.getInstance().post("woodpecker_accessibility_view_monitor_status_changed", "true");
    }

    private static String clickAreaTitle(String resourceName) {
        // The helper's title format filled with the resource name's String.hashCode.
        return String.format(ClickableAreaMonitorHelper.CLICKAREA_DEFECT_TITLE, resourceName.hashCode());
    }

    private static String accessibilityTitle(String resourceName) {
        return String.format(AccessibilityCheckMonitorHelper.ACCESSIBILITY_DEFECT_TITLE, resourceName.hashCode());
    }

    /** The scans read the page on the main thread, which runs here while the defect is awaited. */
    private Map<String, String> awaitDefectOnMain(String title) throws InterruptedException {
        // At most 100 rounds of idling plus 50 ms, about five seconds; returns null if nothing was
        // filed.
        for (int i = 0; i < 100 && tracker.findDefect(title) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return tracker.findDefect(title);
    }

    private static String textLengthTitle(String resourceName) {
        // Objects.hash of one value is 31 plus its hashCode, so this title's number differs from
        // the String.hashCode used by the other titles.
        return String.format("超长文案检测(%s)", Objects.hash(resourceName));
    }

    private static Map<String, String> filed(String title, String statusId, String createReleaseVersion, String assigner) {
        Map<String, String> fields = new HashMap<>();
        fields.put("title", title);
        fields.put("statusId", statusId);
        fields.put("createReleaseVersion", createReleaseVersion);
        fields.put("assignerWorkNo", assigner);
        // Tester and assigner start the same, so any change in either field shows the scan rewrote
        // it.
        fields.put("testerWorkNo", assigner);
        return fields;
    }

    private Map<String, String> defect(String id) {
        for (Map<String, String> d : tracker.getDefects()) {
            // Defects are matched by the defectId that addDefect returned.
            if (id.equals(d.get("defectId"))) {
                return d;
            }
        }
        return null;
    }

    private String awaitField(String id, String field, String value) throws InterruptedException {
        // Polls about five seconds and returns the current value even if it never matches, so the
        // assertion shows what was actually stored.
        for (int i = 0; i < 100 && !value.equals(defect(id).get(field)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return defect(id).get(field);
    }

    private void awaitCall(String apiCode, String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, String>> calls = tracker.getCalls();
            for (int k = 0; k < calls.size(); k++) {
                // A match needs both the API code and the title, so searches for other scans'
                // titles are ignored.
                if (apiCode.equals(calls.get(k).get("apiCode")) && title.equals(calls.get(k).get("title"))) {
                    // The module and its members are asked next.
                    Thread.sleep(300);
                    return;
                }
            }
            // Gives up silently after about five seconds; the caller's own assertions then decide
            // the outcome.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
