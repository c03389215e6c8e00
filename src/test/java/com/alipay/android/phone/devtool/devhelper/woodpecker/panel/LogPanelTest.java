/*
 * Checks that the log panel shows the app's own log lines as logcat serves them, read on the
 * renderer's own thread. setUp routes the app's log into the file that logcat reads, and awaitLine
 * then polls the panel's list until a line matches. The tests cover live display, clearing,
 * filtering by level and chosen tags, and reading the settings back. processRestart drops the
 * LogcatRenderer singleton, so the next panel gets a new renderer, as a fresh process would.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.LogcatRenderer;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.LogsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The log panel (tile LogsItem): the app's own log lines as the device's logcat serves them (here
 * the stand-in stubs/bin/logcat, on the run's PATH, reading the file the app's log goes to).
 */
@RunWith(RobolectricTestRunner.class)
public class LogPanelTest {

    /**
     * A logcat line prefix: month-day, then the time with milliseconds, then a space, 19
     * characters in all; the level letter therefore sits at index 19 and the slash at index 20.
     */
    private static final String LINE = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";

    /**
     * The stream the app's log goes to, opened in setUp and closed last in tearDown.
     */
    private PrintStream logFile;

    @Before
    public void setUp() throws Exception {
        logFile = HostBoot.logToLogcatFile();
        HostBoot.hostScreen();
    }

    @After
    public void tearDown() throws Exception {
        // ShadowLog.stream is detached before the file is closed, so no log line is written to a
        // closed stream.
        MainPanelTiles.closePanels();
        processRestart();
        ShadowLog.stream = null;
        logFile.close();
    }

    @Test
    public void showsTheAppsLogLinesLiveAndClearsThem() throws Exception {
        // This line is logged before the panel opens and must still appear, so the renderer also
        // shows lines logged earlier.
        Log.i("WpLogTest", "before open");
        MainPanelTiles.tap(LogsItem.class);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.log_list);
        awaitLine(list, LINE + "I/WpLogTest\\(\\s*\\d+\\): before open");
        Log.w("WpLogTest", "while open");
        awaitLine(list, LINE + "W/WpLogTest\\(\\s*\\d+\\): while open");

        ShadowDialog.getLatestDialog().findViewById(R.id.log_clear).performClick();
        HostBoot.runFor(100);
        assertEquals(0, list.getAdapter().getCount());
        // A second passes on the clock before the next line, which must then be the only WpLogTest
        // line left; the lines from before the clear are not shown again.
        HostBoot.runFor(1000);
        Log.i("WpLogTest", "after clear");
        awaitLine(list, LINE + "I/WpLogTest\\(\\s*\\d+\\): after clear");
        assertEquals("[after clear]", lines(list, "WpLogTest").toString());
    }

    @Test
    public void settingsFilterByLevelAndChosenTagsAndAreReadBackAfterARestart() throws Exception {
        Log.w("WpTagA", "a warn before the settings change");
        MainPanelTiles.tap(LogsItem.class);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.log_setting).performClick();
        HostBoot.runFor(100);
        Dialog setting = ShadowDialog.getLatestDialog();
        // Adds WpTagA, taps its row to choose it, and sets the level spinner to index 3, the
        // choice read back as "Warn" at the end.
        setting.findViewById(R.id.add_tag).performClick();
        ((EditText) setting.findViewById(R.id.tag_input)).setText("WpTagA");
        ((EditText) setting.findViewById(R.id.desc_input)).setText("the tag under test");
        setting.findViewById(R.id.add_tag_confirm).performClick();
        tagRow(setting, "WpTagA").performClick();
        ((Spinner) setting.findViewById(R.id.log_level)).setSelection(3);
        HostBoot.runFor(100);
        // confirming clears the list and restarts the reader with the new filter
        setting.findViewById(R.id.confirm).performClick();
        HostBoot.runFor(1100);

        // With the Warn level and only WpTagA chosen, the debug line and the WpTagB line are
        // dropped. The warn logged before the settings change is gone too, because confirming
        // cleared the list.
        Log.d("WpTagA", "a debug");
        Log.w("WpTagA", "a warn");
        Log.w("WpTagB", "b warn");
        Log.e("WpTagA", "a error");
        ListView list = (ListView) panel.findViewById(R.id.log_list);
        awaitLine(list, LINE + "E/WpTagA\\(\\s*\\d+\\): a error");
        assertEquals("[a warn, a error]", lines(list, "WpTag").toString());

        // after a restart of the app the settings and the clear time are read back
        processRestart();
        MainPanelTiles.closePanels();
        Log.e("WpTagA", "a error after restart");
        MainPanelTiles.tap(LogsItem.class);
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.log_list);
        awaitLine(list, LINE + "E/WpTagA\\(\\s*\\d+\\): a error after restart");
        assertEquals("[a warn, a error, a error after restart]", lines(list, "WpTag").toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.log_setting).performClick();
        HostBoot.runFor(100);
        Spinner level = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.log_level);
        assertEquals("Warn", level.getSelectedItem());
    }

    /** Polls until a line of the list matches (the reader runs on its own thread). */
    private static void awaitLine(ListView list, String regex) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep plus runFor(10), so lines that the reader thread hands
        // to the main looper can reach the list.
        for (int i = 0; i < 300; i++) {
            Adapter a = list.getAdapter();
            for (int j = 0; j < a.getCount(); j++) {
                if (String.valueOf(a.getItem(j)).matches(regex)) {
                    return;
                }
            }
            Thread.sleep(10);
            HostBoot.runFor(10);
        }
        // The failure message lists every line, since an empty prefix matches any tag.
        throw new AssertionError("no line " + regex + " in " + lines(list, ""));
    }

    /** The messages of the list's lines whose tag starts with the prefix. */
    private static List<String> lines(ListView list, String tagPrefix) {
        List<String> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int j = 0; j < a.getCount(); j++) {
            String line = String.valueOf(a.getItem(j));
            // The search for the slash starts inside the timestamp prefix, which contains none, so
            // it finds the slash after the level letter; with the level at index 19, tag becomes
            // 21. A line with no slash gives −1 + 1 = 0 and is skipped.
            int tag = line.indexOf('/', 18) + 1;
            if (tag > 0 && line.startsWith(tagPrefix, tag)) {
                // The message is whatever follows the first "): " after the tag, for example
                // "before open".
                out.add(line.substring(line.indexOf("): ", tag) + 3));
            }
        }
        return out;
    }

    private static View tagRow(Dialog setting, String tag) {
        ListView tags = (ListView) setting.findViewById(R.id.list);
        // Scrolls to the last row, where the newly added tag sits, and lets the list lay it out,
        // because only laid-out children are searched below.
        tags.setSelection(tags.getAdapter().getCount() - 1);
        HostBoot.runFor(100);
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView key = (TextView) tags.getChildAt(i).findViewById(R.id.key);
            if (tag.contentEquals(key.getText())) {
                return tags.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + tag);
    }

    /** What a new start of the app sees: a new renderer that reads its settings back. */
    private static void processRestart() throws Exception {
        // The renderer is stopped first, then its static instance field is cleared by reflection.
        LogcatRenderer.getInstance().stop();
        Field instance = LogcatRenderer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
