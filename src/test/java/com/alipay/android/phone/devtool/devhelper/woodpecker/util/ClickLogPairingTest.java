package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.android.dev.helper.events.EventsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import defecttracker.DefectTrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Click-to-log pairing (ViewClickMonitorHelper, on by default): a click on the home screen and
 * the SPM log line the host's log context appends close to it are filed as a pair.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickLogPairingTest {
    private DefectTrackerServer tracker;
    private Thread ticker;
    private ActivityController<HostHomeBundle.AlipayLogin> home;

    @Before
    public void setUp() {
        tracker = DefectTrackerServer.open();
        // Sends defect filing to this test's tracker. Cleared in tearDown.
        System.setProperty("woodpecker.defect.host", tracker.getUrl());
        tracker.addModule(8, "Android", HostHomeBundle.BUNDLE);
        // Module 8 holds the bundle's single member, 1002, expected as the pair's assigner.
        tracker.addMember(8, 40, 1002);
        HostBoot.hostScreen();
        HostHomeBundle.load();
        // Hooking waits on the main thread for the clock to pass a second of idleness.
        ticker = HostBoot.tickClock();
        // Switched off and on as the settings do, so it watches this test's application.
        EventsManager.getInstance().post("woodpecker_collectspm_view_monitor_status_changed", "false");
        EventsManager.getInstance().post("woodpecker_collectspm_view_monitor_status_changed", "true");
        home = HostHomeBundle.open(HostHomeBundle.AlipayLogin.class);
        // Focus lets the monitor wrap the page's listeners. The long-click test checks that
        // repeated focus wraps only once.
        home.windowFocusChanged(true);
    }

    @After
    public void tearDown() {
        ticker.interrupt();
        System.clearProperty("woodpecker.defect.host");
        tracker.stop();
    }

    @Test
    public void aClickAndTheSpmLogItLeavesAreFiledAsAPair() throws Exception {
        home.get().findViewById(R.id.close).performClick();
        // Appended straight after the click, well inside the pairing window.
        LoggerFactory.getLogContext().appendLog(spmLog("clicked", "a1.b2.c3.d4"));

        // The title carries the hash of "resource|spm", so one pair always maps to one title.
        Map<String, String> defect = tracker.awaitDefect(pairTitle("app:id/close", "a1.b2.c3.d4"));
        assertNotNull(defect);
        String description = defect.get("description");
        assertTrue(description, description.contains("<b>spm = a1.b2.c3.d4</b>"));
        assertTrue(description.contains("<b>clickableComponent = app:id/close</b>"));
        assertTrue(description.contains("activityName = " + HostHomeBundle.AlipayLogin.class.getName()));
        assertEquals("1002", defect.get("assignerWorkNo"));
    }

    @Test
    public void onlyAClickAndAnSpmLineCloseTogetherPair() throws Exception {
        // A log line less than a second before the click pairs.
        LoggerFactory.getLogContext().appendLog(spmLog("clicked", "a1.b2.c3.d5"));
        home.get().findViewById(R.id.confirm).performClick();
        // Over a second passes, so the d5 line is too old to pair with the close click below.
        Thread.sleep(1100);
        // A line that is no SPM click does not, however close; nor does an SPM line more than
        // half a second after the click.
        home.get().findViewById(R.id.close).performClick();
        LoggerFactory.getLogContext().appendLog(spmLog("exposure", "a1.b2.c3.d6"));
        // 700 ms is past the half second allowed after the click, so d7 must not pair.
        Thread.sleep(700);
        LoggerFactory.getLogContext().appendLog(spmLog("clicked", "a1.b2.c3.d7"));

        assertNotNull(tracker.awaitDefect(pairTitle("app:id/confirm", "a1.b2.c3.d5")));
        // Gives a late filing time to show up before absence is asserted.
        Thread.sleep(300);
        assertNull(tracker.findDefect(pairTitle("app:id/close", "a1.b2.c3.d5")));
        assertNull(tracker.findDefect(pairTitle("app:id/close", "a1.b2.c3.d6")));
        assertNull(tracker.findDefect(pairTitle("app:id/close", "a1.b2.c3.d7")));
    }

    @Test
    public void aLongClickIsSeenOnceHoweverOftenTheFocusComesBack() throws Exception {
        View close = home.get().findViewById(R.id.close);
        close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        home.windowFocusChanged(true);
        home.windowFocusChanged(true);

        // Drops earlier wrap messages so only this long click's are counted.
        ShadowLog.clear();
        close.performLongClick();
        int seen = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ViewClickMonitorHelper")) {
            seen += item.msg.contains("OnLongClickListenerProxy") ? 1 : 0;
        }
        assertEquals(1, seen);
    }

    /** A behaviour log line as the host writes it: action in field 8, spm in field 15. */
    private static String spmLog(String action, String spm) {
        return "D-VM,1,2,3,4,5,6,7," + action + ",9,10,11,12,13,14," + spm + ",16";
    }

    private static String pairTitle(String resourceName, String spm) {
        // e.g. "app:id/close|a1.b2.c3.d4".hashCode() fills the format's number slot.
        return String.format(ViewClickMonitorHelper.SPM_BIND_DEFECT_TITLE, (resourceName + "|" + spm).hashCode());
    }
}
