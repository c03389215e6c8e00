/*
 * Drives the tradePay bridge action and the file download through the booted host. The payment
 * tests dispatch H5Events through MPNebula with a Page that records each answer, then read the
 * latest Robolectric dialog and click its buttons, so answer order follows click order. The
 * download test serves two paths from a local NanoHTTPD on a free port. A latch turns
 * LoadFileModel's asynchronous callback into one string, holding either the status and body or the
 * failure that comes once the server has stopped.
 */
package com.dortatra.sh;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.framework.HostActivity;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.dortatra.sh.reader.LoadFileModel;
import com.mpaas.nebula.adapter.api.MPNebula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class H5AndDownloadTest {

    /** A page's side of the bridge: keeps what the plugin answers. */
    private static final class Page implements H5BridgeContext {
        /**
         * Holds result codes as Integers and errors as H5Event.Error values in arrival order; the
         * tests compare by index, so an extra or missing answer shifts every later check.
         */
        final List<Object> answers = new ArrayList<>();

        @Override
        public void sendBridgeResult(JSONObject result) {
            // Only resultCode is kept, read as an Integer so it compares equal to
            // Integer.valueOf(9000) or 6001.
            answers.add(result.getInteger("resultCode"));
        }

        @Override
        public void sendError(H5Event event, H5Event.Error error) {
            answers.add(error);
        }
    }

    /**
     * Builds the param object a tradePay event carries; an empty orderStr is still put in, so the
     * event has the key with an empty value.
     */
    private static JSONObject order(String orderStr) {
        JSONObject param = new JSONObject();
        param.put("orderStr", orderStr);
        return param;
    }

    @Test
    public void tradePayWithAnOrderConfirmsAndAnswers9000OnPayAnd6001OnDecline() {
        // The dialogs need a live activity, taken from the host screen the boot has started.
        HostActivity page = HostBoot.hostScreen().get();
        Page bridge = new Page();

        assertTrue("the start-up pipeline registered the plugin",
                MPNebula.dispatch(new H5Event("tradePay", order("T1001"), page), bridge));
        // getLatestDialog returns the most recently shown dialog, so it must be read before the
        // next dispatch shows another.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AUNoticeDialog);
        assertEquals("确认支付T1001?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("支付", ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();

        MPNebula.dispatch(new H5Event("tradePay", order("T1002"), page), bridge);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("不支付", ((TextView) second.findViewById(android.R.id.button2)).getText().toString());
        second.findViewById(android.R.id.button2).performClick();

        // Answers are checked only after both clicks: index 0 is the paid first order, index 1 the
        // declined second.
        assertEquals(Integer.valueOf(9000), bridge.answers.get(0));
        assertEquals(Integer.valueOf(6001), bridge.answers.get(1));
        // Clicking either button is expected to close its dialog.
        assertFalse(dialog.isShowing() || second.isShowing());
    }

    @Test
    public void tradePayWithoutAnOrderIsAnInvalidParamAndOtherListedActionsAreNotTaken() {
        HostActivity page = HostBoot.hostScreen().get();
        Page bridge = new Page();
        // Clears the dialog record so the assertNull below proves these dispatches showed no
        // dialog, rather than finding one left by another test.
        ShadowDialog.reset();

        // An empty orderStr and a null param both count as handled, so dispatch returns true, but
        // each answers INVALID_PARAM and no payment dialog is shown.
        assertTrue(MPNebula.dispatch(new H5Event("tradePay", order(""), page), bridge));
        assertTrue(MPNebula.dispatch(new H5Event("tradePay", null, page), bridge));
        // tradePayWechat is not handled, so dispatch returns false and the Page gets nothing; the
        // count of two answers below depends on that.
        assertFalse("listed for the plugin, but not in its filter",
                MPNebula.dispatch(new H5Event("tradePayWechat", order("T1"), page), bridge));

        assertEquals(2, bridge.answers.size());
        assertEquals(H5Event.Error.INVALID_PARAM, bridge.answers.get(0));
        assertEquals(H5Event.Error.INVALID_PARAM, bridge.answers.get(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadHandsTheResponseOrTheFailureToTheCallback() throws Exception {
        // Port 0 lets the server take a free port, read back with getListeningPort; any path other
        // than the readme answers 404.
        NanoHTTPD files = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if ("/doc/readme.txt".equals(session.getUri())) {
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", "hello reader");
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "none");
            }
        };
        // The second argument runs the server as a daemon so it cannot keep the JVM alive.
        files.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        String base = "http://127.0.0.1:" + files.getListeningPort();
        try {
            assertEquals("200 hello reader", download(base + "/doc/readme.txt"));
            // A 404 still reaches onResponse, not onFailure, so the string shows its status and
            // body.
            assertEquals("404 none", download(base + "/doc/missing.txt"));
        } finally {
            files.stop();
        }
        // Runs after stop, so the connection fails and the result is expected to come from
        // onFailure.
        assertTrue(download(base + "/doc/readme.txt").startsWith("failure "));
    }

    /** Downloads through LoadFileModel and tells what reached the callback. */
    private static String download(String url) throws InterruptedException {
        // The one-element array lets the callback, which may run on another thread, hand back its
        // string; the latch's countDown and await order that write before the read below.
        final String[] got = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        LoadFileModel.getInstance().download(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                got[0] = "failure " + e;
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                got[0] = response.code() + " " + response.body().string();
                done.countDown();
            }
        });
        // Fails the test instead of hanging if neither callback method runs within 20 seconds.
        assertTrue("the callback was called", done.await(20, TimeUnit.SECONDS));
        return got[0];
    }
}
