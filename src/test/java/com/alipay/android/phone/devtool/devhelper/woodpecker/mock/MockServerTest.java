/*
 * Exercises the in-process mock server over real HTTP on the loopback address, checking its index
 * page and JSON routes against RPCs made through RpcService proxies. setUp starts the server again
 * if an earlier deactivation stopped it, then registers two gateway handlers. The order handler
 * doubles the count and sets a response header. The generic executerpc handler echoes its second
 * argument and stores the request headers. Both write their arguments to lastCall. Because the
 * server lives for the whole JVM, tearDown turns recording back on, sets every switch for the
 * order type off and unregisters the handlers.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.MockPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.CrashLogActivity_;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcGateway;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mock server that delayInit starts, driven over HTTP on this machine as a browser would.
 * Its statics live as long as the JVM: it is started once, and each test undoes its switches.
 */
@RunWith(RobolectricTestRunner.class)
public class MockServerTest {

    /** An order service's RPC facade, answered by the handler this test registers. */
    public interface OrderFacade {
        /**
         * Must equal ORDER, the key the gateway handler is registered under, or calls through the
         * proxy would not reach it.
         */
        @OperationType("test.server.order")
        OrderResp order(OrderReq req);
    }

    /**
     * Public fields and a public no-argument constructor let fastjson build this type from the
     * JSON sent to /invoke.
     */
    public static class OrderReq {
        public String item;
        public int count;

        public OrderReq() {
        }

        /**
         * Used only by the tests to build requests.
         */
        OrderReq(String item, int count) {
            this.item = item;
            this.count = count;
        }
    }

    public static class OrderResp {
        public String item;
        public int total;
    }

    private static final String ORDER = "test.server.order";
    /**
     * Operation type of SimpleRpcService.executeRPC calls; its handler gets the inner operation,
     * the body and the header map as arguments.
     */
    private static final String GENERIC = "alipay.client.executerpc";

    private OrderFacade orders;
    private SimpleRpcService generic;
    /**
     * Written by the handlers and read by the test thread. AtomicReference fits because the
     * handlers may run on the test thread, on a separate caller thread or on a server thread.
     */
    private final AtomicReference<Object[]> lastCall = new AtomicReference<Object[]>();
    /**
     * Lets the invoke test check that a header map sent through /invoke reached the generic
     * handler.
     */
    private final AtomicReference<Map<String, String>> lastHeaders = new AtomicReference<Map<String, String>>();
    /**
     * Set only by the mock panel test, so tearDown can dismiss the dialog.
     */
    private Dialog panel;

    @Before
    public void setUp() throws Exception {
        // Booting the host is what starts the server; the returned host is not needed here.
        HostBoot.hostScreen();
        MockServer server = MockServer.getInstance();
        if (!server.isAlive()) {
            // A deactivation earlier in this JVM stopped it, and start() only runs once.
            try {
                // Uses NanoHTTPD's default socket read timeout; false starts the server threads as
                // non-daemon.
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            } catch (IOException e) {
                // Fails with a clear message instead of letting later HTTP calls reach some other
                // process on the port.
                fail("port 8088 is held by another server: " + e);
            }
        }
        // The port is fixed, so a test that reads the address from the panel gets the same server
        // as get and post do.
        assertEquals(8088, server.getListeningPort());
        RpcGateway.getInstance().register(ORDER, new RpcGateway.Handler() {
            @Override
            public Object handle(Object[] args, InnerRpcInvokeContext context) {
                lastCall.set(args);
                OrderReq req = (OrderReq) args[0];
                // Lets the respHeader route be checked against a known value.
                context.getResponseHeaders().put("Order-Desk", "east");
                OrderResp resp = new OrderResp();
                resp.item = req.item;
                // Worked: tea with count 3 gives total 6, the number the index test reads back
                // from /rpc.
                resp.total = req.count * 2;
                return resp;
            }
        });
        RpcGateway.getInstance().register(GENERIC, new RpcGateway.Handler() {
            @Override
            public Object handle(Object[] args, InnerRpcInvokeContext context) {
                lastCall.set(args);
                // A copy of the request headers, so the invoke test can see which header map the
                // call carried.
                lastHeaders.set(new HashMap<String, String>(context.requestHeaders));
                // Wraps args[1], the JSON body string, as the echo field; a body of {"a":1} yields
                // {"echo":{"a":1}}.
                return "{\"echo\":" + args[1] + "}";
            }
        });
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        orders = rpcService.getRpcProxy(OrderFacade.class);
        generic = rpcService.getRpcProxy(SimpleRpcService.class);
    }

    @After
    public void tearDown() throws Exception {
        if (panel != null) {
            // Dismissed and given time to run so the next test does not find this dialog as the
            // latest one.
            panel.dismiss();
            HostBoot.runFor(10);
        }
        get("/on");
        // Each switch is set off by name for ORDER, because the server keeps them across tests.
        for (String which : new String[]{"mock", "block", "overflow"}) {
            get("/" + which + "?operationType=" + ORDER + "&checked=false");
        }
        RpcGateway.getInstance().unregister(ORDER);
        RpcGateway.getInstance().unregister(GENERIC);
    }

    @Test
    public void indexListsRecordedRpcsAndTheRoutesGiveThemBack() throws Exception {
        // tea with count 3 is recorded with result total 6.
        orders.order(new OrderReq("tea", 3));

        String index = get("/");
        assertTrue(index.contains("<title>RPC Mock</title>"));
        // The index links each recorded type to the rpc route through showRpcContent.
        assertTrue(index.contains("showRpcContent('/rpc?operationType=" + ORDER + "', true)"));
        // The checkbox id is "mock_" plus the operation type with its dots replaced by
        // underscores.
        assertTrue(index.contains("id=\"mock_test_server_order\""));
        // The rpc, request and respHeader routes return the recorded response, request arguments
        // and response headers.
        assertEquals(6, JSON.parseObject(get("/rpc?operationType=" + ORDER)).getIntValue("total"));
        assertEquals("tea", JSON.parseArray(get("/request?operationType=" + ORDER)).getJSONObject(0).getString("item"));
        assertEquals("east", JSON.parseObject(get("/respHeader?operationType=" + ORDER)).getString("Order-Desk"));

        // A generic call with header Trace-Id t1, which the reqHeader route must give back.
        generic.executeRPC("inner.op", "{\"a\":1}", Collections.singletonMap("Trace-Id", "t1"));
        assertEquals("t1", JSON.parseObject(get("/reqHeader?operationType=" + GENERIC)).getString("Trace-Id"));
        // An operation type with no record makes the rpc route answer with the index page, not an
        // error.
        assertTrue("unknown operation types get the index", get("/rpc?operationType=no.such").contains("RPC Mock"));
    }

    @Test
    public void mockMakesTheNextCallsReturnTheDataOrTheLastResultUntilTurnedOff() throws Exception {
        // Records a real result (1 x 2 = 2), which is the last result a later switch-only mock
        // falls back on.
        orders.order(new OrderReq("tea", 1));

        // mockData is URL-encoded because the form is sent as application/x-www-form-urlencoded.
        JSONObject result = JSON.parseObject(post("/mock", "operationType=" + ORDER + "&checked=true&mockData="
                + URLEncoder.encode("{\"item\":\"mocked\",\"total\":99}", "UTF-8")));
        assertEquals("success", result.getString("status"));
        assertEquals(ORDER, result.getString("operationType"));
        // The handler would return 2; the mocked 99 shows that the call no longer takes the
        // handler's answer.
        assertEquals(99, orders.order(new OrderReq("tea", 1)).total);
        // The rpc route must also show the mocked content as the latest response.
        assertEquals(99, JSON.parseObject(get("/rpc?operationType=" + ORDER)).getIntValue("total"));
        // The index renders the mock switch as checked while mocking is on.
        assertTrue(get("/").contains("id=\"mock_test_server_order\" onclick=\"(function(which, operationType, checked)"
                + "{toggleSwitch(which, operationType, checked)})('mock', '" + ORDER + "', $(this).prop('checked'))\" "
                + "type=\"checkbox\" checked>"));

        assertEquals("success", JSON.parseObject(get("/mock?operationType=" + ORDER + "&checked=false")).getString("status"));
        // With mocking off the handler answers again: 1 x 2 = 2.
        assertEquals(2, orders.order(new OrderReq("tea", 1)).total);
        // without data the switch mocks with the last result
        assertEquals("success", JSON.parseObject(get("/mock?operationType=" + ORDER + "&checked=true")).getString("status"));
        // cake with count 5 would give 10 from the handler, so 2 proves the mock replayed the last
        // result.
        assertEquals(2, orders.order(new OrderReq("cake", 5)).total);

        // Switches for a type that was never recorded answer with status failed.
        assertEquals("failed", JSON.parseObject(get("/mock?operationType=no.such&checked=true&mockData=1")).getString("status"));
        assertEquals("failed", JSON.parseObject(get("/block?operationType=no.such&checked=true")).getString("status"));
    }

    @Test
    public void blockHoldsCallsUntilTurnedOff() throws Exception {
        // Records the type first, so the block switch has something to act on.
        orders.order(new OrderReq("tea", 1));
        assertEquals("success", JSON.parseObject(get("/block?operationType=" + ORDER + "&checked=true")).getString("status"));

        final AtomicReference<OrderResp> answer = new AtomicReference<OrderResp>();
        // The call runs on its own thread, because a blocked call would otherwise stop the test
        // itself.
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                answer.set(orders.order(new OrderReq("cake", 4)));
            }
        });
        caller.start();
        // Still alive after 500 ms with no answer, so the call is being held.
        caller.join(500);
        assertTrue("held while blocked", caller.isAlive());
        assertNull(answer.get());

        get("/block?operationType=" + ORDER + "&checked=false");
        // Turning the switch off must release the call; 4 x 2 = 8 shows it then reached the
        // handler.
        caller.join(5000);
        assertEquals(8, answer.get().total);
    }

    @Test
    public void overflowMakesCallsThrowTheTrafficLimitExceptionEvenWhenMocked() throws Exception {
        orders.order(new OrderReq("tea", 1));
        // Mocking is turned on first to show that overflow also applies to mocked calls.
        post("/mock", "operationType=" + ORDER + "&checked=true&mockData=" + URLEncoder.encode("{\"total\":99}", "UTF-8"));
        assertEquals("success", JSON.parseObject(get("/overflow?operationType=" + ORDER + "&checked=true")).getString("status"));

        try {
            orders.order(new OrderReq("tea", 1));
            fail("overflow throws");
        } catch (RpcException e) {
            // Overflow must raise RpcException code 18 with this exact message.
            assertEquals(18, e.getCode());
            assertEquals("Network traffic beyond limit.", e.getMessage());
        }

        get("/overflow?operationType=" + ORDER + "&checked=false");
        // With overflow off and the mock still on, the mocked total 99 comes back.
        assertEquals(99, orders.order(new OrderReq("tea", 1)).total);
    }

    @Test
    public void invokeCallsTheRpcAgainWithTheGivenRequest() throws Exception {
        orders.order(new OrderReq("tea", 1));

        // mockReq is a JSON array of the call's arguments; here a single OrderReq with cake and
        // count 7.
        JSONObject result = JSON.parseObject(post("/invoke", "operationType=" + ORDER + "&mockReq="
                + URLEncoder.encode("[{\"item\":\"cake\",\"count\":7}]", "UTF-8")));
        assertEquals("success", result.getString("status"));
        // The handler received the argument converted back to OrderReq.
        assertEquals("cake", ((OrderReq) lastCall.get()[0]).item);
        // Worked: 7 x 2 = 14 is stored as the type's latest response.
        assertEquals(14, JSON.parseObject(get("/rpc?operationType=" + ORDER)).getIntValue("total"));

        generic.executeRPC("inner.op", "{\"a\":1}", Collections.singletonMap("Trace-Id", "t1"));
        // Arguments are the inner operation, the body string with its quotes escaped twice (once
        // for Java, once for JSON) and the header map.
        result = JSON.parseObject(post("/invoke", "operationType=" + GENERIC + "&mockReq="
                + URLEncoder.encode("[\"inner.op\",\"{\\\"a\\\":2}\",{\"Trace-Id\":\"t2\"}]", "UTF-8")));
        assertEquals("success", result.getString("status"));
        // The body reaches the handler as the string {"a":2}, not as a parsed object.
        assertEquals("{\"a\":2}", lastCall.get()[1]);
        assertEquals("t2", lastHeaders.get().get("Trace-Id"));

        // An unknown type fails with this reason, even though the argument array is valid.
        result = JSON.parseObject(get("/invoke?operationType=no.such&mockReq=[]"));
        assertEquals("failed", result.getString("status"));
        assertEquals("unknown error occurs.", result.getString("reason"));
    }

    @Test
    public void offUnhooksAndOnHooksAgain() throws Exception {
        // tea is recorded while hooked.
        orders.order(new OrderReq("tea", 1));

        get("/off");
        // While off, the cake call still runs but is not recorded, so the request route still
        // shows tea.
        orders.order(new OrderReq("cake", 5));
        assertEquals("not recorded while off", "tea",
                JSON.parseArray(get("/request?operationType=" + ORDER)).getJSONObject(0).getString("item"));

        get("/on");
        // After /on the call is recorded again and replaces tea.
        orders.order(new OrderReq("cake", 5));
        assertEquals("cake", JSON.parseArray(get("/request?operationType=" + ORDER)).getJSONObject(0).getString("item"));
    }

    @Test
    public void openOpensAUrlOrAScheme() throws Exception {
        get("/open?url=" + URLEncoder.encode("https://shop.example/help?x=1", "UTF-8"));
        // A web URL is expected to start an ACTION_VIEW intent that carries the URL unchanged.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shop.example/help?x=1", page.getDataString());

        // A scheme URL is handled in-process and reports status success.
        String answer = get("/open?url=" + URLEncoder.encode("alipays://platformapi/startapp?appId=devhelper&path=crashlog", "UTF-8"));
        assertEquals("success", JSON.parseObject(answer).getString("status"));
        // Unlike the web URL, the scheme's activity start is checked only after queued work has
        // run.
        HostBoot.runFor(10);
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashLogActivity_.class.getName(), app.getComponent().getClassName());
    }

    @Test
    public void mockPanelShowsTheAddressOfThisServer() throws Exception {
        // Wi-Fi info with the loopback address, so the panel shows an address this JVM can reach.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        // Records ORDER so the fetched index has an entry to show.
        orders.order(new OrderReq("tea", 1));

        new MockPanelItem().onClick(RuntimeEnvironment.getApplication());
        HostBoot.runFor(10);
        // Kept in the field so tearDown dismisses it.
        panel = ShadowDialog.getLatestDialog();
        String text = ((TextView) panel.findViewById(R.id.instruction)).getText().toString();
        // Takes the first http URL out of the instruction text, up to the next space.
        Matcher url = Pattern.compile("http://[^ ]+").matcher(text);
        assertTrue(text, url.find());
        // With a known address the placeholder text must have been replaced.
        assertFalse(text.contains("<获取到的IP地址>"));

        // Fetching the URL exactly as shown proves that its address and port lead to this server.
        String index = fetch(url.group(), null);
        assertTrue(index.contains(ORDER));
    }

    private static String get(String path) throws Exception {
        // GET on the loopback address at the server's own port.
        return fetch("http://127.0.0.1:" + MockServer.getInstance().getListeningPort() + path, null);
    }

    private static String post(String path, String form) throws Exception {
        return fetch("http://127.0.0.1:" + MockServer.getInstance().getListeningPort() + path, form);
    }

    /**
     * Sends a POST with a URL-encoded form when form is non-null, otherwise a GET, and returns the
     * body decoded as UTF-8.
     */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts make an unanswered request fail the test instead of hanging it.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // Any status other than 200 fails here, before the body is read.
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream; 0 cannot occur here because the buffer is
        // never empty.
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
