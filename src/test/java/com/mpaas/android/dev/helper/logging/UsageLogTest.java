/*
 * Each test opens its own LogGateway and points the URL_PROPERTY system property at it. Afterwards
 * the old value is restored and the panel and layout-mark window are closed, so no test leaks
 * state into the next. The gateway keeps each record as one comma-separated line: fields splits it
 * and checks its frame, and withSpm filters records by the spm id at index 15 and, if given, an
 * item name in the info field. awaitOne polls until a match appears or ten seconds pass, and info
 * turns field 22's '^'-joined pairs into a map.
 */
package com.mpaas.android.dev.helper.logging;

import android.app.Dialog;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.LayoutMarkFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.mobile.framework.HostActivity;
import com.alipay.mobile.loggw.LogGateway;
import com.mpaas.android.dev.helper.MdapReport;
import com.mpaas.android.dev.helper.logging.net.HttpClientUtil;
import com.mpaas.android.dev.helper.logging.net.HttpExecResult;
import com.mpaas.android.dev.helper.logging.utils.ZipUtil;
import com.mpaas.android.dev.helper.utils.DevLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.openMainPanel;
import static com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTest.tapTile;

/**
 * Usage logs (MdapReport through DevMasLoggerClient) reach the log gateway stand-in; and the
 * helpers on their way (zip, HTTP client, DevLogger) keep what they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

    private LogGateway gateway;
    private String oldUrl;

    @Before
    public void pointAtOwnGateway() throws Exception {
        gateway = LogGateway.open();
        // setProperty returns the previous value, kept so restore can put it back, or clear the
        // property if there was none.
        oldUrl = System.setProperty(LogGateway.URL_PROPERTY, gateway.url());
    }

    @After
    public void restore() {
        // Closes what the first test opens, so later tests start without the panel or the
        // layout-mark window.
        PanelManager.getInstance().closeAllPanels();
        FloatWinManager.getInstance().finish(LayoutMarkFloatWin.class);
        if (oldUrl == null) {
            System.clearProperty(LogGateway.URL_PROPERTY);
        } else {
            System.setProperty(LogGateway.URL_PROPERTY, oldUrl);
        }
        // Stopped last, once the property no longer points at it.
        gateway.stop();
    }

    @Test
    public void openingThePanelClickingATileAndClosingAToolEachReachTheGateway() throws Exception {
        ActivityController<HostActivity> screen = HostBoot.hostScreen();
        // The portal outlives a test's application; coming back to the screen brings it along.
        screen.pause().resume();
        HostBoot.runFor(100);
        HostActivity host = screen.get();

        Dialog panel = openMainPanel(host);
        // Opening the panel is expected to send exactly one dev_helper_active record; a null item
        // name applies no name filter.
        Map<String, String> active = info(awaitOne("dev_helper_active", null));
        assertEquals("1.0.0.191012132031", active.get("dev_version"));

        tapTile(panel, "界面标注");
        Map<String, String> click = info(awaitOne("dev_helper_item_click", "界面标注"));
        assertEquals("界面标注", click.get("click_item_name"));
        assertEquals("UI", click.get("click_item_group"));
        // The enabled flag is reported as the string 1.
        assertEquals("1", click.get("click_item_enabled"));

        // Lets some time pass between opening the tool and closing it; its open time is reported
        // on close.
        Thread.sleep(20);
        // The close button is found through the float window's tag on the decor view; clicking it
        // ends the tool and should produce the time record.
        host.getWindow().getDecorView().findViewWithTag("wp_layout_mark_float_win").findViewById(R.id.close).performClick();
        HostBoot.runFor(100);
        Map<String, String> time = info(awaitOne("dev_helper_item_time", "界面标注"));
        // Only a whole-number shape is checked, since the exact duration depends on timing.
        assertTrue(time.get("dev_helper_item_time").matches("[0-9]+"));
    }

    @Test
    public void itemTimeIsReportedInWholeSecondsOnlyWithANameAndATime() throws Exception {
        // Of these four calls only the last has both a non-empty name and a non-zero time, so it
        // alone should reach the gateway; 1999 ms expected as 1 means milliseconds are truncated
        // to seconds, not rounded.
        MdapReport.dev_helper_item_time("short", 0);
        MdapReport.dev_helper_item_time("", 5000);
        MdapReport.dev_helper_item_time(null, 5000);
        MdapReport.dev_helper_item_time("long", 1999);

        Map<String, String> time = info(awaitOne("dev_helper_item_time", "long"));
        assertEquals("1", time.get("dev_helper_item_time"));
        // Waits so that a late record from the first three calls would arrive before counting.
        Thread.sleep(300);
        // A null item name matches every dev_helper_item_time record, so exactly one means the
        // other three calls sent nothing.
        assertEquals("nothing else was reported", 1, withSpm("dev_helper_item_time", null).size());
    }

    @Test
    public void masLoggerMainPostsAHundredRecordsAndPrintsTheGatewaysAnswers() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures main's output as UTF-8 with autoflush on, so every println reaches the buffer.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            MasLogger.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        // main's records carry the spm id reportActive, and all 100 are expected.
        List<String> records = withSpm("reportActive", null);
        assertEquals(100, records.size());
        String[] first = fields(records.get(0));
        // Field 22 holds the info pairs and field 7 a fixed value; only the first record is
        // checked.
        assertEquals("pkgId=com.mpaas.demo^appId=MPAASINNER", first[22]);
        assertEquals("111111", first[7]);
        // Splitting on the start of each printed 200 answer with limit -1 gives one piece before
        // the first answer plus one per answer: 100 answers make 101 pieces, and piece 100 is the
        // tail of the last answer.
        String[] answers = printed.toString("UTF-8").split("HttpResponseData\\{code=200,", -1);
        assertEquals(101, answers.length);
        assertTrue(answers[100], answers[100].contains("data={\"code\":200,\"count\":1,"));
    }

    @Test
    public void zippedLinesUnzipAsTheyWere() {
        // The zipped bytes are read back both from the array and from a stream, and both must give
        // the original lines.
        byte[] zipped = ZipUtil.zip("a\nb\nc");
        assertEquals("a\nb\nc", ZipUtil.unzip(zipped));
        assertEquals("a\nb\nc", ZipUtil.unzip(new ByteArrayInputStream(zipped)));
    }

    @Test
    public void anErrorIsLoggedWithTheGivenException() {
        Exception cause = new IOException("disk full");
        DevLogger.error("usage_log_test", "save failed", cause);
        // ShadowLog keeps Android log calls by tag, so the first entry's throwable must be the
        // very exception passed in.
        assertSame(cause, ShadowLog.getLogsForTag("usage_log_test").get(0).throwable);
    }

    @Test
    public void aBodyCutShortAfterA200IsNoSuccess() throws Exception {
        // Loopback only, port 0 for a free port, backlog 1: one request is answered by hand below.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Reads header lines until the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Promises 100 bytes of body but sends fewer and then closes the socket, so
                    // the body ends early even though the status is 200.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":".getBytes("UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }.start();

        HttpExecResult result = HttpClientUtil.get("http://127.0.0.1:" + server.getLocalPort() + "/");
        server.close();
        assertFalse(result.isSuccess());
    }

    /**
     * Waits for the gateway to keep a record with this spm id (and item name, unless null); fails
     * unless exactly one came.
     */
    private String awaitOne(String spm, String itemName) throws InterruptedException {
        // Ten-second deadline; each pass waits at most 200 ms for one more record than the gateway
        // holds now, then filters again.
        long end = System.currentTimeMillis() + 10000;
        List<String> found = withSpm(spm, itemName);
        while (found.isEmpty() && System.currentTimeMillis() < end) {
            gateway.awaitRecords(gateway.records().size() + 1, 200);
            found = withSpm(spm, itemName);
        }
        // Fails on more than one match as well as on none.
        assertEquals(spm + " records for " + itemName, 1, found.size());
        return found.get(0);
    }

    private List<String> withSpm(String spm, String itemName) {
        List<String> found = new ArrayList<>();
        for (String record : gateway.records()) {
            // Index 15 holds the spm id; given an item name, the info field must also contain
            // click_item_name= followed by it.
            if (spm.equals(fields(record)[15])
                    && (itemName == null || fields(record)[22].contains("click_item_name=" + itemName))) {
                found.add(record);
            }
        }
        return found;
    }

    /** The record's 48 comma-separated fields, checked for their frame. */
    private static String[] fields(String record) {
        // Limit -1 keeps trailing empty fields, so a well-framed record always splits into 49
        // pieces.
        String[] fields = record.split(",", -1);
        // The whole record is the message, so a bad frame shows the full line.
        assertEquals(record, 49, fields.length);
        assertEquals("D-VM", fields[0]);
        assertEquals("YOUR_MAS_APP_ID_ANDROID-default", fields[2]);
        return fields;
    }

    /** The info field (index 22), k=v pairs joined by '^'. */
    private static Map<String, String> info(String record) {
        Map<String, String> map = new HashMap<>();
        for (String pair : fields(record)[22].split("\\^")) {
            int eq = pair.indexOf('=');
            // Splits each pair at its first '=', so a value may itself contain '='.
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Every info field must carry dev_appId.
        assertTrue(map.containsKey("dev_appId"));
        return map;
    }
}
