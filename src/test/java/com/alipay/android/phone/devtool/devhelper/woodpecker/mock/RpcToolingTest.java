/*
 * Checks the in-process RPC tooling without HTTP. It covers RpcHook's recording into RpcManager,
 * RpcRecorder's recent-call list with the latency panel, and FuzzManager's stored settings and
 * JSON fuzzing. setUp registers a price handler that multiplies the count by five and sets a
 * header, plus a stock handler that always throws RpcException 2000, then gets a ShopFacade proxy.
 * Dialogs opened through open() are collected and dismissed in tearDown. tearDown also hooks the
 * invoker again, zeroes the latency number and disables fuzzing, so each test starts from the same
 * state.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.MockServerTest.OrderReq;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.MockServerTest.OrderResp;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model.RpcRecord;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.RpcRecorder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MockPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.RpcLatencyPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.FuzzPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.RpcLatencyPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcGateway;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * RPC tooling inside the process: recording through RpcHook, the recent-RPC list with its latency
 * setting, and the fuzz settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcToolingTest {

    /** A shop's RPC facade (MockServerTest's order types), answered by the handlers this test registers. */
    public interface ShopFacade {
        /**
         * Must equal PRICE; the proxy finds its handler through this operation type.
         */
        @OperationType("test.tooling.price")
        OrderResp price(OrderReq req);

        /**
         * Must equal STOCK, whose handler always fails.
         */
        @OperationType("test.tooling.stock")
        OrderResp stock(OrderReq req);
    }

    private static final String PRICE = "test.tooling.price";
    private static final String STOCK = "test.tooling.stock";

    private ShopFacade shop;
    /**
     * Every dialog that open() returns, so tearDown can dismiss all of them.
     */
    private final List<Dialog> panels = new ArrayList<Dialog>();

    @Before
    public void setUp() {
        HostBoot.hostScreen();
        RpcGateway.getInstance().register(PRICE, new RpcGateway.Handler() {
            @Override
            public Object handle(Object[] args, InnerRpcInvokeContext context) {
                OrderReq req = (OrderReq) args[0];
                context.getResponseHeaders().put("Shop-Region", "north");
                OrderResp resp = new OrderResp();
                resp.item = req.item;
                // Worked: tea with count 3 gives 15, and bread with count i gives 5i.
                resp.total = req.count * 5;
                return resp;
            }
        });
        RpcGateway.getInstance().register(STOCK, new RpcGateway.Handler() {
            @Override
            public Object handle(Object[] args, InnerRpcInvokeContext context) {
                // Always thrown, so the caller always sees code 2000.
                throw new RpcException(2000, "out of stock");
            }
        });
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        shop = rpcService.getRpcProxy(ShopFacade.class);
    }

    @After
    public void tearDown() {
        for (Dialog dialog : panels) {
            dialog.dismiss();
        }
        HostBoot.runFor(10);
        // Hooked again because the recording test restores the invoker, and later tests expect
        // hooking to be in place.
        RpcHook.hookRpcInvoker();
        RpcGateway.getInstance().unregister(PRICE);
        RpcGateway.getInstance().unregister(STOCK);
        // Latency 0 so later calls are not delayed by a value set in the latency test.
        CacheUtil.putSharedPrefLong(RpcLatencyPanel.LATENCY_NUM_KEY, 0);
        FuzzManager.getInstance().setFuzzType(FuzzManager.TYPE_FUZZ_DISABLED);
        FuzzManager.getInstance().setFuzzMethods(null);
    }

    @Test
    public void hookedCallsAreRecordedPerOperationTypeUntilRestored() {
        // Hooked before both calls, so both pass through the recorder.
        RpcHook.hookRpcInvoker();
        shop.price(new OrderReq("tea", 1));
        // The second call replaces the first in the record for PRICE.
        OrderResp resp = shop.price(new OrderReq("tea", 3));

        assertEquals("the caller still gets the gateway's answer", 15, resp.total);
        RpcRecord record = RpcManager.getInstance().getRpcRecordByOperationType(PRICE);
        assertEquals(ShopFacade.class, record.clazz);
        assertEquals("price", record.method.getName());
        // The record holds the latest request (count 3), not the first one (count 1).
        assertEquals(3, JSON.parseArray(record.reqContent).getJSONObject(0).getIntValue("count"));
        assertEquals(15, JSON.parseObject(record.respContent).getIntValue("total"));
        assertEquals("north", JSON.parseObject(record.respHeader).getString("Shop-Region"));
        // The typed call sent no headers, so the request header is stored as an empty JSON object.
        assertEquals("{}", record.reqHeader);
        assertTrue(record.respTime >= record.reqTime);
        int sameType = 0;
        // Iterates over a copy instead of the manager's live collection.
        for (RpcRecord r : new ArrayList<RpcRecord>(RpcManager.getInstance().getAllRecords())) {
            sameType += PRICE.equals(r.operationType) ? 1 : 0;
        }
        assertEquals("one record per operation type", 1, sameType);

        RpcHook.restoreRpcInvoker();
        // After restore the handler still answers (4 x 5 = 20), but the record must keep count 3.
        assertEquals(20, shop.price(new OrderReq("tea", 4)).total);
        assertEquals("restored: no longer recorded", 3,
                JSON.parseArray(record.reqContent).getJSONObject(0).getIntValue("count"));
    }

    @Test
    public void recentRpcsAreKeptWithTimingAndPostedAndThePanelLatencyDelaysResponses() {
        final List<Object> posted = new ArrayList<Object>();
        // Collects what is posted for EVENT_ADD_RPC_RECORD; the size check after the calls expects
        // delivery in current mode to be done by then.
        IEventReceiver receiver = new IEventReceiver() {
            @Override
            public void onEvent(String event, Object content) {
                posted.add(content);
            }
        };
        EventsManager.getInstance().register(receiver, EventsThreadMode.current, WoodpeckerConstants.EVENT_ADD_RPC_RECORD);
        try {
            shop.price(new OrderReq("cake", 2));
            try {
                shop.stock(new OrderReq("cake", 2));
                fail("the gateway's refusal reaches the caller");
            } catch (RpcException e) {
                assertEquals(2000, e.getCode());
            }
        } finally {
            // Unregistered in finally, so later calls in this test are not collected.
            EventsManager.getInstance().unRegister(receiver);
        }

        List<com.alipay.android.phone.devtool.devhelper.woodpecker.model.RpcRecord> recent =
                RpcRecorder.getInstance().getRpcRecordList();
        // Newest first: the failed stock call is at index 0 and the price call is at index 1.
        com.alipay.android.phone.devtool.devhelper.woodpecker.model.RpcRecord failed = recent.get(0);
        com.alipay.android.phone.devtool.devhelper.woodpecker.model.RpcRecord done = recent.get(1);
        assertEquals(STOCK, failed.operationType);
        assertEquals(2000, failed.exception.getCode());
        assertEquals(PRICE, done.operationType);
        // The request itself is the failure message, so a mismatch shows what was recorded.
        assertTrue(done.request, done.request.contains("cake"));
        // Worked: cake with count 2 gives 5 x 2 = 10.
        assertEquals(10, JSON.parseObject(done.response).getIntValue("total"));
        assertTrue(done.cosumeTime() >= 0 && done.startTimestamp > 0);
        assertEquals(2, posted.size());
        // The same objects that sit in the list are posted, in call order.
        assertSame(done, posted.get(0));
        assertSame(failed, posted.get(1));

        // 40 more calls overflow the list's limit.
        for (int i = 0; i < 40; i++) {
            shop.price(new OrderReq("bread", i));
        }
        // recent is the list fetched earlier, so the test expects RpcRecorder to trim and prepend
        // in that same list.
        assertTrue("at most 30 kept", recent.size() < 30);
        // The newest call, made with count 39, is at the head.
        assertTrue(recent.get(0).request.contains("39"));

        Dialog panel = open(new RpcLatencyPanelItem());
        ((Switch) panel.findViewById(R.id.latency_switch)).setChecked(true);
        ((EditText) panel.findViewById(R.id.latency_num)).setText("600");
        // Confirm applies the switch state and the 600 typed into the latency field.
        panel.findViewById(R.id.latency_confirm_btn).performClick();
        HostBoot.runFor(10);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        long start = System.currentTimeMillis();
        shop.price(new OrderReq("tea", 1));
        // Measured around one call: the handler runs at once, so the 600 ms must come from the
        // latency setting.
        assertTrue("delayed by the set latency", System.currentTimeMillis() - start >= 600);

        ((Switch) panel.findViewById(R.id.latency_switch)).setChecked(false);
        start = System.currentTimeMillis();
        shop.price(new OrderReq("tea", 1));
        // Switching off through the view is enough; the confirm button is not pressed again.
        assertTrue("switched off: not delayed", System.currentTimeMillis() - start < 600);
    }

    @Test
    public void fuzzSettingsAreStoredAndShownInThePanel() {
        FuzzManager fuzz = FuzzManager.getInstance();
        fuzz.setFuzzType(FuzzManager.TYPE_FUZZ_SPECIFIC);
        // Names are separated by a comma and a space.
        fuzz.setFuzzMethods("price, queryOrder");

        assertEquals(FuzzManager.TYPE_FUZZ_SPECIFIC, fuzz.getFuzzType());
        // queryOrder matches even though it follows the space after the comma.
        assertTrue(fuzz.isMethodFuzzed("queryOrder"));
        assertFalse(fuzz.isMethodFuzzed("refund"));
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("fuzz_config_file_name", Context.MODE_PRIVATE);
        // Defaults of -1 and null make a missing key fail instead of passing by chance.
        assertEquals(FuzzManager.TYPE_FUZZ_SPECIFIC, stored.getInt("config_fuzz_type", -1));
        assertEquals("price, queryOrder", stored.getString("config_fuzz_methods", null));

        Dialog panel = open(new FuzzPanelItem());
        String status = ((TextView) panel.findViewById(R.id.fuzz_status)).getText().toString();
        // The status lists each fuzzed method on its own line after the heading.
        assertTrue(status, status.contains("仅对以下rpc方法进行fuzz\nprice\nqueryOrder\n"));
        String instruction = ((TextView) panel.findViewById(R.id.fuzz_instruction)).getText().toString();
        // The instruction points to the fuzzconfig route on the mock panel's port.
        assertTrue(instruction, instruction.contains(":" + MockPanel.getPort() + "/fuzzconfig"));

        fuzz.setFuzzMethods(null);
        // A null method list reads back as an empty string.
        assertEquals("", fuzz.getFuzzedMethods());
        // Type 3 is not one of the accepted fuzz types.
        assertFalse(FuzzManager.isFuzzTypeValid(3));
    }

    @Test
    public void fuzzChangesEveryValueOfARequestByItsRules() {
        // One value of each kind: string, int, decimal, boolean, a long above int range, a nested
        // object and an array.
        String request = "{\"name\":\"hello\",\"count\":10,\"price\":2.5,\"paid\":true,\"id\":12345678901,"
                + "\"buyer\":{\"city\":\"hello\"},\"tags\":[\"hello\",7,false]}";
        Set<String> stringOutcomes = new HashSet<String>();
        Set<Class<?>> countTypes = new HashSet<Class<?>>();
        boolean nestedChanged = false;
        boolean arrayChanged = false;
        boolean paidFlipped = false;
        // Fuzzing is random, so 400 rounds are run and the outcomes seen are checked as sets.
        for (int i = 0; i < 400; i++) {
            // Parsed again each round because fuzzJsonObject changes the object in place.
            JSONObject fuzzed = JSON.parseObject(request);
            FuzzManager.getInstance().fuzzJsonObject(fuzzed);

            stringOutcomes.add(stringRule(fuzzed.getString("name")));
            Object count = fuzzed.get("count");
            countTypes.add(count.getClass());
            if (count instanceof Double) {
                // When count comes back as a Double it must be scaled down into [0, 10).
                assertTrue("scaled down", (Double) count >= 0 && (Double) count < 10);
            }
            // fastjson parses 2.5 as BigDecimal, and the fuzzed value must keep that type and not
            // be null.
            BigDecimal price = (BigDecimal) fuzzed.get("price");
            assertNotNull(price);
            paidFlipped |= !fuzzed.getBooleanValue("paid");
            // 12345678901 does not fit in an int; such values are expected to stay unchanged.
            assertEquals("longs are left alone", 12345678901L, fuzzed.getLongValue("id"));
            String city = fuzzed.getJSONObject("buyer").getString("city");
            // Called only for its assertions; the nested string must follow the same rules.
            stringRule(city);
            nestedChanged |= !"hello".equals(city);
            JSONArray tags = fuzzed.getJSONArray("tags");
            assertEquals(3, tags.size());
            stringRule(tags.getString(0));
            // The array counts as changed if any of its three elements differs from the original.
            arrayChanged |= !"hello".equals(tags.getString(0)) || !Integer.valueOf(7).equals(tags.get(1))
                    || tags.getBooleanValue(2);
        }
        // All five string rules must turn up at least once in 400 rounds.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("null", "empty", "substring", "padded", "same")),
                stringOutcomes);
        // count shows exactly two classes, one of them Double (an int scaled up and a double
        // scaled down).
        assertTrue("scaled up (int) and down (double)", countTypes.contains(Double.class) && countTypes.size() == 2);
        assertTrue(paidFlipped && nestedChanged && arrayChanged);
    }

    /** Names the rule a fuzzed "hello" followed, failing when it followed none. */
    private static String stringRule(String value) {
        // The order of checks matters: "hello".contains is also true for "" and for "hello", so
        // empty and same are tested first.
        if (value == null) {
            return "null";
        } else if (value.isEmpty()) {
            return "empty";
        } else if (value.equals("hello")) {
            return "same";
        } else if ("hello".contains(value)) {
            return "substring";
        }
        // Padding is at most 10 characters on each side; for example "ab!hello~~" has at = 3 and
        // 10 - 3 - 5 = 2 characters after.
        int at = value.indexOf("hello");
        assertTrue(value, at >= 0 && at <= 10 && value.length() - at - 5 <= 10);
        for (char c : value.toCharArray()) {
            assertTrue(value, c >= '!' && c <= '\u007f');
        }
        return "padded";
    }

    private Dialog open(com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.BasePanelBean item) {
        // Clicks the panel item as the main panel would, then lets queued UI work run so the
        // dialog exists.
        item.onClick(RuntimeEnvironment.getApplication());
        HostBoot.runFor(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Tracked so tearDown dismisses it, even when the test fails.
        panels.add(dialog);
        return dialog;
    }
}
