/*
 * Clicks the main panel's toolkit tiles with the application context and checks what each click
 * starts or shows: a folder browser, a log page, a URL opener, app info, CPU use behind an overlay
 * permission, a location mock, a color picker and an alignment ruler. Tiles that start a page go
 * through open, which checks the onClick result, takes the intent the application started and
 * builds a UniversalActivity from it. Anything a test changes (the log stream, the ticking thread,
 * the overlay permission, the logging switch) is undone in tearDown, so each test starts from the
 * same state.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.api.IPanelBean;
import com.mpaas.android.dev.helper.api.MPSharedPreferenceAPI;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The toolkit tiles of the main panel, each started as the panel's adapter starts it: the item's
 * onClick with the panel's (application) context.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitTilesTest {

    /**
     * The context every tile is clicked with; tiles start their pages from it, so started intents
     * are read from its shadow.
     */
    private Application app;
    /**
     * Created by open at most once per test and interrupted in tearDown; stays null when no tile
     * page is opened.
     */
    private Thread ticker;
    /**
     * Set only by the log test; tearDown detaches it from ShadowLog.stream before closing it, so
     * later log output never goes to a closed stream.
     */
    private PrintStream logFile;

    @Before
    public void setUp() {
        HostBoot.hostScreen();
        // Read only after host setup, so the tiles and the assertions use the same context.
        app = WoodpeckerUtil.getApplicationContext();
    }

    @After
    public void tearDown() {
        // Panels are closed first; the resets below then undo the overlay permission granted by
        // the CPU and GPS tests and the logging switch the settings test turns off.
        PanelManager.getInstance().closeAllPanels();
        HostBoot.runFor(100);
        ShadowSettings.setCanDrawOverlays(false);
        MPSharedPreferenceAPI.INSTANCE.booleanInDK(app, "log_info_open", true);
        if (logFile != null) {
            // Detached before close so nothing writes to the stream once it is closed.
            ShadowLog.stream = null;
            logFile.close();
        }
        if (ticker != null) {
            ticker.interrupt();
        }
    }

    @Test
    public void sandboxTileBrowsesTheAppsOwnFolders() throws Exception {
        // "hello" is five ASCII bytes, which is why the listing row is expected to read
        // "tile-note.txt  (5 B)".
        File note = new File(app.getFilesDir(), "tile-note.txt");
        FileWriter w = new FileWriter(note);
        w.write("hello");
        w.close();

        // true: the tile's onClick must return true, keeping the panel.
        UniversalActivity tool = open(new FileInfoItem(), true);
        ListView list = find(tool.getWindow().getDecorView(), ListView.class);
        assertTrue(rows(list).contains("files/"));

        // Clicking the row at the index of "files/" enters that folder; the page then shows the
        // folder's absolute path and its entries with sizes.
        list.performItemClick(null, rows(list).indexOf("files/"), 0);
        assertTrue(texts(tool.getWindow().getDecorView()).contains(app.getFilesDir().getAbsolutePath()));
        assertTrue(rows(list).contains("tile-note.txt  (5 B)"));

        // Back inside a subfolder returns to the parent listing rather than finishing the page.
        tool.onBackPressed();
        assertTrue(rows(list).contains("files/"));
        assertFalse(tool.isFinishing());
    }

    @Test
    public void logTileShowsTheAppsOwnLinesUnderTheTitleItHandsIn() throws Exception {
        // Must come before Log.i so the line below lands in the file the log page reads.
        logFile = HostBoot.logToLogcatFile();
        Log.i("WpToolkitLog", "hello from the app");

        assertTrue(new DkLogItem().onClick(app));
        Dialog panel = ShadowDialog.getLatestDialog();
        View root = panel.getWindow().getDecorView();
        ListView list = find(root, ListView.class);
        // Rows load after the page opens, so they are polled for before any assertion.
        waitForRows(list);

        assertTrue(texts(root).contains("日志"));
        // Matches one line in the form "MM-dd HH:mm:ss.SSS I/Tag( pid): message"; exactly one
        // match means the app's line is shown once, not duplicated.
        String own = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/WpToolkitLog\\(\\s*\\d+\\): hello from the app";
        int found = 0;
        for (String row : rows(list)) {
            found += row.matches(own) ? 1 : 0;
        }
        // The row list is the failure message, so a miss shows what was listed.
        assertEquals(rows(list).toString(), 1, found);

        // The page's own hide button closes the panel around it.
        button(root, "隐藏").performClick();
        HostBoot.runFor(100);
        assertFalse(panel.isShowing());
    }

    @Test
    public void loggingSwitchInSettingsTurnsTheToolkitLogPageOff() throws Exception {
        assertTrue(new SettingPanelItem().onClick(app));
        // The switch is looked up inside its settings row; it starts checked because tearDown
        // leaves log_info_open true.
        View row = ShadowDialog.getLatestDialog().findViewById(R.id.mdh_dk_logging);
        Switch sw = find(row, Switch.class);
        assertTrue(sw.isChecked());

        // The row is clicked, not the switch, so the row's own click handler has to do the
        // toggling.
        row.performClick();
        PanelManager.getInstance().closeAllPanels();
        HostBoot.runFor(100);

        new DkLogItem().onClick(app);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With logging off the list holds exactly one row: the notice text.
        assertEquals("[日志信息开关已关闭]", rows(find(root, ListView.class)).toString());
        PanelManager.getInstance().closeAllPanels();
        HostBoot.runFor(100);

        // Read back through the same bridge when the settings open again.
        new SettingPanelItem().onClick(app);
        // The reopened settings panel must read the stored value back, not its default.
        assertFalse(find(ShadowDialog.getLatestDialog().findViewById(R.id.mdh_dk_logging), Switch.class).isChecked());
    }

    @Test
    public void webDoorTileOpensTheTypedUrl() {
        UniversalActivity tool = open(new WebDoorItem(), true);
        View root = tool.getWindow().getDecorView();
        EditText url = find(root, EditText.class);

        // With an empty field the page shows a toast and starts no activity.
        button(root, "打开").performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tool).getNextStartedActivity());

        url.setText("example.com/page");
        button(root, "打开").performClick();
        Intent view = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/page", view.getDataString());
    }

    @Test
    public void appInfoTileShowsPackageVersionAndDevice() {
        UniversalActivity tool = open(new AppInfoItem(), true);
        String shown = texts(tool.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("包名: " + app.getPackageName()));
        // The version name and API level come from the environment the tests run in, not from the
        // tile.
        assertTrue(shown, shown.contains("versionName: 1.0"));
        assertTrue(shown, shown.contains("Android版本: "));
        assertTrue(shown, shown.contains("API 35"));
    }

    @Test
    public void cpuTileAsksForOverlayPermissionFirstThenShowsCpuUse() {
        CpuInfoItem item = new CpuInfoItem();
        // Without the overlay permission onClick returns false and starts only the permission
        // screen for this package; the next line confirms nothing else was started.
        assertFalse(item.onClick(app));
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        // The same item is clicked again once the permission is granted.
        UniversalActivity tool = open(item, true);
        // More than a second passes before reading, and the pattern expects a percentage with one
        // decimal, such as 12.5%.
        HostBoot.runFor(1100);
        String shown = texts(tool.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.matches("(?s).*CPU占用: \\d+\\.\\d%.*"));
    }

    /**
     * The custom shadow below makes the location mock's test-provider calls change the platform's
     * state, so getLastKnownLocation returns what was saved.
     */
    @Test
    @Config(shadows = TestProviderLocationManager.class)
    public void gpsColorAndAlignTilesEachOpenTheirTool() {
        ShadowSettings.setCanDrawOverlays(true);

        UniversalActivity gps = open(new GpsMockItem(), true);
        View root = gps.getWindow().getDecorView();
        List<EditText> fields = HostBoot.findAll(root, EditText.class);
        // A latitude of 91 is outside -90..90, so saving shows the range toast; 30.2 on the next
        // save is accepted.
        fields.get(0).setText("91");
        fields.get(1).setText("120.1");
        button(root, "保存").performClick();
        assertEquals("经纬度超出范围", ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("30.2");
        button(root, "保存").performClick();
        assertTrue(texts(root).contains("当前模拟位置: 30.2, 120.1"));
        // A second save replaces the first; the exact comparison (delta 0) checks that the values
        // pass through unchanged.
        fields.get(0).setText("31.5");
        fields.get(1).setText("-70.25");
        button(root, "保存").performClick();
        Location last = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        assertEquals(31.5, last.getLatitude(), 0);
        assertEquals(-70.25, last.getLongitude(), 0);

        UniversalActivity picker = open(new ColorPickerItem(), true);
        assertTrue(texts(picker.getWindow().getDecorView()).contains("颜色提取器"));

        // The ruler item hands the panel back to be closed (false) but still opens its tool.
        UniversalActivity ruler = open(new AlignRulerMarkerFloatPageItem(), false);
        assertTrue(texts(ruler.getWindow().getDecorView()).contains("布局对齐信息"));
    }

    /** The platform's side of a test provider: what the app sets on it is the provider's state. */
    @Implements(LocationManager.class)
    public static class TestProviderLocationManager extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            // Enabling a test provider enables the provider itself.
            setProviderEnabled(provider, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // The location set on the test provider becomes the provider's last known location.
            simulateLocation(provider, location);
        }
    }

    /**
     * keepsPanel is the onClick result the tile must return; a started intent is required in
     * either case, and the activity is built through setup so it is created, started and resumed.
     */
    private UniversalActivity open(IPanelBean tile, boolean keepsPanel) {
        assertEquals(keepsPanel, tile.onClick(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        if (ticker == null) {
            ticker = HostBoot.tickClock();
        }
        return Robolectric.buildActivity(UniversalActivity.class, intent).setup().get();
    }

    private static void waitForRows(ListView list) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus HostBoot.runFor(10); if rows never arrive it
        // returns without failing and the later assertions fail instead.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            HostBoot.runFor(10);
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns each adapter item into the text the assertions compare, "null"
            // for a null item.
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    private static Button button(View root, String text) {
        for (Button b : HostBoot.findAll(root, Button.class)) {
            // contentEquals compares against any CharSequence the button holds, styled or plain;
            // the first button with that text wins.
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        // A missing button fails the test with its text named.
        throw new AssertionError("no button " + text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> all = HostBoot.findAll(root, type);
        // Fails naming the type when none is found; otherwise the first in HostBoot.findAll order
        // is returned.
        assertFalse("no " + type.getSimpleName(), all.isEmpty());
        return all.get(0);
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Buttons and EditTexts are TextViews too, so their texts are included.
        for (TextView tv : HostBoot.findAll(root, TextView.class)) {
            out.add(tv.getText().toString());
        }
        return out;
    }
}
