/*
 * Runs an embedded HTTP server that renders an HTML table of recorded RPCs and lets the page
 * toggle each RPC's block, mock and overflow flags, view its contents and replay it with edited
 * parameters. serve hands every request to route, which picks a handler by URI prefix and falls
 * back to the index page. Handlers look up the shared RpcRecord in RpcManager by operationType and
 * change its fields in place. start() must run once to install the temp-file factory, hook the RPC
 * invoker unless the mock-data bundle is present, and open the socket. When that bundle is
 * present, most routes answer with a plain notice instead. The single instance comes from a lazy
 * holder.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model.Page;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model.RpcRecord;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MockPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;
import com.mpaas.android.dev.helper.utils.DevLogger;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * JSON replies share one shape, a status plus either operationType or reason, and the page's
 * scripts parse it to decide whether a toggle sticks or is rolled back.
 */
public class MockServer extends NanoHTTPD {
    // Toggle switch template; ${checked}, ${id} and ${onclick} are filled in per RPC
    private static final String M_BTN_SWITCH = "<label class=\"switch\">\n<input id=\"${id}\" onclick=\"${onclick}\" type=\"checkbox\" ${checked}>\n<div class=\"slider round\"></div>\n</label>";

    // Index page template; ${rpc_list} is filled in with the table rows
    private static final String M_PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n<meta http-equiv=\"Content-Language\" content=\"zh-cn\">\n<link rel=\"stylesheet\" type=\"text/css\" href=\"http://static.example/static/mock/c5.css\">\n<link rel=\"stylesheet\" type=\"text/css\" href=\"http://static.example/static/mock/bootstrap.mdh_min.css\">\n<link rel=\"stylesheet\" type=\"text/css\" href=\"http://static.example/static/mock/jsoneditor.mdh_min.css\">\n<title>RPC Mock</title>\n</head>\n<body class=\"html\">\n<div id=\"wrapper\">\n<div id=\"maincontent\">\n<h1 align='center'>RPC Mock</h1>\n<div id='ins' align='center'><p class=\"note\"><span><a href='#' onclick='showInstruction()'>\u4f7f\u7528\u8bf4\u660e</a></span>\n</div><div>\n<table id=\"rpcTable\" class=\"table\">\n<thead><tr><th style=\"width:44%;\">Operation Type</th>\n<th style=\"width:14%;\">\u8bf7\u6c42\u53c2\u6570</th>\n<th style=\"width:14%;\">Block</th>\n<th style=\"width:14%;\">Mock</th>\n<th style=\"width:14%;\">Overflow</th>\n</tr></thead><tbody id=\"rpc_list\">${rpc_list}</tbody></table>\n</div>\n</div>\n</div>\n<script src=\"http://static.example/static/mock/jquery-1.12.3.mdh_min.js\"></script>\n<script src=\"http://static.example/static/mock/bootstrap.mdh_min.js\"></script>\n<script src=\"http://static.example/static/mock/bootbox.mdh_min.js\"></script>\n<script src=\"http://static.example/static/mock/jsoneditor.mdh_min.js\"></script>\n<script type=\"text/javascript\">\nfunction showInstruction() {var msg ='<ul class=\"list-group\" style=\"margin-top:20\"><li class=\"list-group-item text-left\">1. mock\u67d0\u4e2aRPC\uff0c\u9009\u4e2d\u5bf9\u5e94RPC\u7f16\u8f91\u597d\u6570\u636e\u540e\uff0c\u70b9\u51fbmock\u5373\u53ef\u3002\u76f4\u63a5\u5f00\u542fmock\u5f00\u5173\u5c06\u4f7f\u7528RPC\u4e0a\u4e00\u6b21\u7684\u7ed3\u679c\u8fdb\u884cmock\u3002</li><li class=\"list-group-item text-left\">2. Block\u5f00\u5173\u6253\u5f00\u65f6\uff0c\u8bbf\u95ee\u5bf9\u5e94\u7684RPC\u65f6\u5c06\u4f1a\u88ab\u963b\u585e\uff0c\u76f4\u5230\u5f00\u5173\u88ab\u6253\u5f00\u624d\u80fd\u83b7\u53d6\u5230RPC\u54cd\u5e94\u3002\u8be5\u529f\u80fd\u53ef\u4ee5\u7528\u6765\u8fdb\u884c\u5f31\u7f51\u6a21\u62df\u3002</li><li class=\"list-group-item text-left\">3. Overflow\u5f00\u5173\u6253\u5f00\u65f6\uff0c\u8bbf\u95ee\u5bf9\u5e94\u7684RPC\u65f6\u5c06\u4f1a\u629b\u51fa\u9650\u6d41\u5f02\u5e38\u3002\u8be5\u529f\u80fd\u53ef\u4ee5\u7528\u6765\u505a\u9650\u6d41\u6f14\u7ec3\u3002</li><li class=\"list-group-item text-left\">4. Overflow\u5f00\u5173\u4f18\u5148\u7ea7\u9ad8\u4e8eMock\u5f00\u5173\uff0c\u5f53Mock\u548cOverflow\u5f00\u5173\u6253\u5f00\u65f6\uff0c\u8bbf\u95ee\u5bf9\u5e94\u7684RPC\u65f6\u5c06\u4f1a\u629b\u51fa\u9650\u6d41\u5f02\u5e38\u3002</li><li class=\"list-group-item text-left\">5. \u5207\u6362\u8d26\u6237\u540e\u6216\u8005\u6709\u65b0\u7684RPC\u88ab\u8bbf\u95ee\u65f6\uff0c\u9875\u9762\u5c55\u793a\u7684RPC\u4e0d\u51c6\u786e\uff0c\u8bf7\u91cd\u65b0\u5237\u65b0\u9875\u9762\u3002</li></ul><a href=\"dingtalk://dingtalkclient/action/sendmsg?dingtalk_id=example_dev\">\u9489\u9489\u8054\u7cfb\u6211<img style=\"margin:0\" src=\"https://img.alicdn.com/tps/TB1Wk4nOXXXXXXTaXXXXXXXXXXX-13-16.png\"></a>';var dialog = bootbox.dialog({message: msg});}function toggleSwitch(which, operationType, checked){\nvar id = '#' + which + '_' + operationType.replace(/\\./g, '_');var url = '/' + which + '?operationType=' + operationType + '&checked=' + checked;\n$.ajax({url: url,success: function(resp){var result = JSON.parse(resp);if(result.status == 'success'){$(id).prop('checked', checked);} else {$(id).prop('checked', !checked);bootbox.alert('Toggle ' + which + ' switch RPC [OperationType=' + operationType + '] failed.');\n}},});\n}\nfunction showRpcContent(url, needMock) {\nvar mockUrl = '/mock' + url.substring(4);\nvar resp = $.ajax({url:url,async:false});\nvar buttons;\nif(needMock){\nbuttons = {\ncancel: {\nlabel: 'Quit',\nclassName: 'btn-danger'\n},confirm: {\nlabel: 'Mock',\nclassName: 'btn-success',\ncallback: function() {\n$.ajax({\ntype: 'POST',\nurl: mockUrl,\ndata: {mockData: JSON.stringify(editor.get()), checked:'true'},\nsuccess: function(resp) {\nvar result = JSON.parse(resp);\nif (result.status == 'success') {\nvar operationType = result.operationType;\nvar id = '#mock_' + operationType.replace(/\\./g, '_');\n$(id).prop('checked', true);bootbox.alert('Mock RPC [OperationType=' + operationType + '] success.');\n} else {\nbootbox.alert('Mock RPC [OperationType=' + url.substring(19) + '] failed.');\n}\n}\n})}\n}\n}\n} else {\nbuttons = {\nconfirm: {\nlabel: 'OK',\nclassName: 'btn-success'\n}\n}\n}\nvar dialog = bootbox.dialog({\nmessage: '<div id=\"jsoneditor\" style=\"width:500;height:500\"></div>',\ncloseButton:true,\nbuttons: buttons});\nvar container = document.getElementById('jsoneditor');\nvar options = {mode:'text'};\nvar editor = new JSONEditor(container, options);\nvar text = JSON.parse(resp.responseText);\neditor.set(text);\n}\nfunction showDialog(url, dialogId) {\nvar resp = $.ajax({url:url,async:false});\nvar invokeRpcUrl = '/invoke' + url.substring(8);\nvar dialog = bootbox.dialog({\nmessage: '<div id=' + dialogId + ' style=\"width:500;height:500\"></div>',\ncloseButton:true,\nbuttons: {\nconfirm: {\nlabel: '\u89e6\u53d1\u8bf7\u6c42',\nclassName: 'btn-success',\ncallback: function() {\n$.ajax({\ntype: 'POST',\nurl: invokeRpcUrl,\ndata: {mockReq: JSON.stringify(editor.get())},\nsuccess: function(resp) {\nvar result = JSON.parse(resp);\nif (result.status == 'success') {\nshowRpcContent('/rpc?operationType=' + result.operationType, false);\n} else {\nbootbox.alert('Invoke RPC failed. Reason:' + result.reason);\n}\n}\n})}\n}\n},\n});\nvar container = document.getElementById(dialogId);\nvar options = {mode:'text'};\nvar editor = new JSONEditor(container, options);\nvar text = JSON.parse(resp.responseText);\neditor.set(text);\n}\n</script>\n</body></html>\n";

    /**
     * Bare failure reply with no reason field; the toggle handlers return it when no record
     * matches, and the page then puts the switch back to its previous state.
     */
    private static NanoHTTPD.Response FAIL() { return newFixedLengthResponse("{\"status\":\"failed\"}"); }

    /**
     * Guards start() so that the server, hook and factory are set up once; being volatile, a value
     * written by one thread is seen by the others.
     */
    private volatile boolean started;
    /**
     * Cached by start(); when true, route answers every path except upload and open with a notice
     * instead of RPC data.
     */
    private boolean hasMockData;
    /**
     * Tracks whether the invoker hook is installed so /on and /off only hook or restore on a real
     * change; it starts true because start() hooks at once when no mock-data bundle exists.
     */
    private boolean isMockActive = true;

    /**
     * Package-private; the one instance is built by Holder on Constants.PORT.
     */
    MockServer(int port) {
        super(port);
    }

    /**
     * 获取类实例
     *
     * @return 类实例
     */
    public static MockServer getInstance() {
        // Holder is initialized on the first call, so the server is created lazily and only once,
        // and the JVM's class initialization covers concurrent first calls.
        return Holder.instance;
    }

    /**
     * The reason goes through JSON.toJSONString, so it is quoted and escaped before being placed
     * in the reply.
     */
    private static NanoHTTPD.Response FAIL(String reason) {
        String response = "{\"status\":\"failed\",\"reason\":" + JSON.toJSONString(reason) + "}";
        return newFixedLengthResponse(response);
    }

    /**
     * The operationType is placed between quotes as it is, without JSON encoding; after a Mock
     * button POST the page reads it back to rebuild the switch id.
     */
    private static NanoHTTPD.Response SUCCESS(String operationType) {
        String response = "{\"status\":\"success\", \"operationType\":\"" + operationType + "\"}";
        return newFixedLengthResponse(response);
    }

    /**
     * 首页
     * @return 首页
     */
    public static Page indexPage() {
        // 获取RPC原始数据
        Collection<RpcRecord> rpcs = RpcManager.getInstance().getAllRecords();

        // Builds one table row per record, in the order getAllRecords yields them, with five
        // cells: a content link with a Mock button, a request editor link, and the block, mock and
        // overflow switches showing the record's flags.
        StringBuilder rpcList = new StringBuilder();
        for (RpcRecord rpc : rpcs) {
            rpcList.append("<tr>");
            rpcList.append("<td>");
            // The page's showRpcContent turns this link into a mock URL by keeping everything
            // after the first four characters, so '/rpc?operationType=a.b' becomes
            // '/mock?operationType=a.b'.
            rpcList.append("<a href=\"#\" onclick=\"showRpcContent('/rpc?operationType=").append(rpc.operationType)
                   .append("', true)\">");
            rpcList.append(rpc.operationType);
            rpcList.append("</a>");
            rpcList.append("</td>");
            rpcList.append("<td>");
            // showDialog likewise keeps everything after the eight characters of '/request', so
            // edited parameters are POSTed to '/invoke?operationType=a.b' as mockReq.
            rpcList.append("<a href=\"#\" onclick=\"showDialog('/request?operationType=").append(rpc.operationType)
                   .append("', 'rpcRequest')\">");
            rpcList.append("请求参数");
            rpcList.append("</a>");
            rpcList.append("</td>");
            rpcList.append("<td>");
            // A switch id is the switch kind plus the operationType with dots replaced by
            // underscores, so 'a.b.c' gives 'block_a_b_c'; toggleSwitch on the page builds the
            // same id from its arguments, so both sides must keep this format.
            String blockSwitch = M_BTN_SWITCH.replace("${checked}", rpc.isBlocked ? "checked" : "")
                                             .replace("${id}", "block_" + rpc.operationType.replaceAll("\\.", "_"))
                                             .replace(
                                                 "${onclick}",
                                                 "(function(which, operationType, checked){toggleSwitch(which, operationType, checked)})('block', '"
                                                         + rpc.operationType + "', $(this).prop('checked'))");
            rpcList.append(blockSwitch);
            rpcList.append("</td>");
            rpcList.append("<td>");
            // The mock switch follows the same pattern; a failed reply makes the page uncheck or
            // recheck it again.
            String mockSwitch = M_BTN_SWITCH.replace("${checked}", rpc.isMocked ? "checked" : "")
                                            .replace("${id}", "mock_" + rpc.operationType.replaceAll("\\.", "_"))
                                            .replace(
                                                "${onclick}",
                                                "(function(which, operationType, checked){toggleSwitch(which, operationType, checked)})('mock', '"
                                                        + rpc.operationType + "', $(this).prop('checked'))");
            rpcList.append(mockSwitch);
            rpcList.append("</td>");
            rpcList.append("<td>");
            String overflowSwitch = M_BTN_SWITCH.replace("${checked}", rpc.isOverflow ? "checked" : "")
                                                .replace("${id}", "overflow_" + rpc.operationType.replaceAll("\\.", "_"))
                                                .replace(
                                                    "${onclick}",
                                                    "(function(which, operationType, checked){toggleSwitch(which, operationType, checked)})('overflow', '"
                                                            + rpc.operationType + "', $(this).prop('checked'))");
            rpcList.append(overflowSwitch);
            rpcList.append("</td>");
            rpcList.append("</tr>");
        }

        // The rows replace the single ${rpc_list} placeholder; with no records the table body is
        // empty.
        return new Page(M_PAGE.replace("${rpc_list}", rpcList.toString()));
    }

    /**
     * Replays an RPC with parameters edited on the page. The two generic executerpc types go
     * through SimpleRpcService, with mockReq read as a JSON array of operationType, payload and
     * headers; any other type is invoked by reflection on its recorded method. The return value is
     * discarded, so success only means no exception was thrown; the page then fetches /rpc to show
     * the record's content.
     */
    private static NanoHTTPD.Response invokeRpc(String operationType, String mockReq) {
        NanoHTTPD.Response response;
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        // Here the payload at index 1 is Base64 text, decoded without line wrapping into bytes,
        // and index 2 is a JSON object parsed into a Map.
        if ("alipay.client.executerpc.bytes".equals(operationType)) {
            try {
                JSONArray array = JSON.parseArray(mockReq);
                String executedOperationType = array.getString(0);
                SimpleRpcService simpleRpcService = rpcService.getRpcProxy(SimpleRpcService.class);
                simpleRpcService.executeRPC(executedOperationType, Base64.decode(array.getString(1), Base64.NO_WRAP),
                    JSON.parseObject(array.getString(2), Map.class));
                response = SUCCESS(operationType);
            } catch (Exception e) {
                response = FAIL(e.getMessage());
            }
        } else if ("alipay.client.executerpc".equals(operationType)) {
            try {
                JSONArray array = JSON.parseArray(mockReq);
                String executedOperationType = array.getString(0);
                String data = array.getString(1);
                SimpleRpcService simpleRpcService = rpcService.getRpcProxy(SimpleRpcService.class);
                simpleRpcService.executeRPC(executedOperationType, data, JSON.parseObject(array.getString(2), Map.class));
                response = SUCCESS(operationType);
            } catch (Exception e) {
                response = FAIL(e.getMessage());
            }
        } else {
            // For a recorded type the proxy comes from the RpcService for the record's interface
            // class, and mockReq must be a JSON array with one element per method parameter.
            RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
            if (rpcRecord != null) {
                Class<?> interfaceClass = rpcRecord.clazz;
                java.lang.reflect.Method method = rpcRecord.method;
                Class<?>[] paramTypes = method.getParameterTypes();
                Object proxy = rpcService.getRpcProxy(interfaceClass);
                try {
                    if (paramTypes != null && paramTypes.length > 0) {
                        JSONArray array = JSON.parseArray(mockReq);
                        Object[] args = new Object[paramTypes.length];
                        for (int i = 0, length = paramTypes.length; i < length; i++) {
                            // Element i is parsed into the i-th declared parameter type, so a
                            // two-parameter method needs a two-element array; a missing element or
                            // a parse error throws, and FAIL reports the exception message.
                            args[i] = JSONObject.parseObject(array.getString(i), paramTypes[i]);
                        }
                        method.invoke(proxy, args);
                    } else {
                        method.invoke(proxy);
                    }
                    response = SUCCESS(operationType);
                } catch (Exception e) {
                    response = FAIL(e.getMessage());
                }
            } else {
                // Reached when the operationType was never recorded, including when the parameter
                // is missing.
                response = FAIL("unknown error occurs.");
            }
        }

        return response;
    }

    /**
     * Called for /mock with checked=true: the editor's Mock button sends mockData, while the plain
     * switch sends none.
     */
    private NanoHTTPD.Response mockRpc(String operationType, String mockData) {
        RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
        if (rpcRecord != null) {
            rpcRecord.isMocked = true;
            // Without edited data the switch mocks with the RPC's last result.
            rpcRecord.mockContent = TextUtils.isEmpty(mockData) ? rpcRecord.respContent : mockData;
            return SUCCESS(rpcRecord.operationType);
        }

        return FAIL();
    }

    /**
     * Only the flag is cleared and mockContent is kept, so /rpc goes back to showing the real
     * response.
     */
    private NanoHTTPD.Response unMockRpc(String operationType) {
        RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
        if (rpcRecord != null) {
            rpcRecord.isMocked = false;
            return SUCCESS(rpcRecord.operationType);
        }

        return FAIL();
    }

    /**
     * Only sets the flag; unBlockRpc releases the record's latch.
     */
    private NanoHTTPD.Response blockRpc(String operationType) {
        RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
        if (rpcRecord != null) {
            rpcRecord.isBlocked = true;
            return SUCCESS(rpcRecord.operationType);
        }

        return FAIL();
    }

    private NanoHTTPD.Response unBlockRpc(String operationType) {
        RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
        if (rpcRecord != null) {
            rpcRecord.isBlocked = false;
            // Counting down releases every thread waiting on the current latch, and it must happen
            // before the latch is replaced, or those waiters would keep the old latch and never be
            // released. The fresh one-count latch makes the next block start closed again.
            rpcRecord.latch.countDown();
            rpcRecord.latch = new CountDownLatch(1);
            return SUCCESS(rpcRecord.operationType);
        }

        return FAIL();
    }

    /**
     * Like the other toggles, an unknown operationType returns the bare FAIL, so the page reverts
     * the switch.
     */
    private NanoHTTPD.Response overflowRpc(String operationType) {
        RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
        if (rpcRecord != null) {
            rpcRecord.isOverflow = true;
            return SUCCESS(rpcRecord.operationType);
        }

        return FAIL();
    }

    private NanoHTTPD.Response unOverflowRpc(String operationType) {
        RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
        if (rpcRecord != null) {
            rpcRecord.isOverflow = false;
            return SUCCESS(rpcRecord.operationType);
        }

        return FAIL();
    }

    /**
     * Prefixes are tested in a fixed order, so an earlier one shadows any later one; each branch
     * that finds nothing to return falls through to the index page.
     */
    private NanoHTTPD.Response route(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> files = new HashMap<>();
        try {
            // The body is parsed before routing so that POSTed form fields such as mockData and
            // mockReq show up in getParms, with uploads going through the temp-file manager. A
            // parse failure is only logged, and routing goes on with whatever parameters were
            // read.
            session.parseBody(files);
        } catch (Exception ex) {
            DevLogger.error(Constants.TAG, "mock server parse request body error!");
        }
        // Upload and open are tested before hasMockData, so they work even when the mock-data
        // bundle is present.
        if (uri.startsWith("/upload")) {
            return response(new Page(
                "<html>\n<head>\n<title>Bundle Injection</title>" +
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://static.example/static/mock/basic.mdh_min.css\">\n" +
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://static.example/static/mock/dropzone.mdh_min.css\">\n" +
                        "<script type=\"text/javascript\" src=\"http://static.example/static/mock/dropzone.mdh_min.js\"></script>\n" +
                        "</head>\n<body>\n<form action=\"/inject\" class=\"dropzone\" id=\"my-awesome-dropzone\"></form>\n</html>"));
        } else if (uri.startsWith("/open")) {
            // A blank or missing url is skipped, yet the reply is still success, with an empty
            // operationType.
            String url = session.getParms().get("url");
            if (!TextUtils.isEmpty(url)) {
                WoodpeckerUtil.openUrl(url);
            }
            return SUCCESS("");
        } else if (hasMockData) {
            return newFixedLengthResponse("Not Implemented. Use AntMan to view RPC contents, or visit http://"
                                          + MockPanel.getIp() + ":" + MockPanel.getPort() + " to continue using web version.");
        } else if (uri.startsWith("/on")) {
            // The flag check keeps repeated /on calls from hooking twice; /off mirrors it with a
            // restore.
            if (!isMockActive) {
                isMockActive = true;
                RpcHook.hookRpcInvoker();
            }
            // The fixed text only fills the operationType field of the success reply.
            return SUCCESS("placeholder");
        } else if (uri.startsWith("/off")) {
            if (isMockActive) {
                isMockActive = false;
                RpcHook.restoreRpcInvoker();
            }
            return SUCCESS("placeholder");
        } else if (uri.startsWith("/rpc")) {
            String operationType = session.getParms().get("operationType");
            RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
            // Returns the mocked content while the mock flag is on, otherwise the last real
            // response; an unknown operationType falls through to the index page.
            if (rpcRecord != null) {
                return rpcRecord.isMocked ? newFixedLengthResponse(rpcRecord.mockContent) : newFixedLengthResponse(rpcRecord.respContent);
            }
        } else if (uri.startsWith("/request")) {
            String operationType = session.getParms().get("operationType");
            RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
            if (rpcRecord != null) {
                return newFixedLengthResponse(rpcRecord.reqContent);
            }
        } else if (uri.startsWith("/reqHeader")) {
            String operationType = session.getParms().get("operationType");
            RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
            if (rpcRecord != null) {
                return newFixedLengthResponse(rpcRecord.reqHeader);
            }
        } else if (uri.startsWith("/respHeader")) {
            String operationType = session.getParms().get("operationType");
            RpcRecord rpcRecord = RpcManager.getInstance().getRpcRecordByOperationType(operationType);
            if (rpcRecord != null) {
                return newFixedLengthResponse(rpcRecord.respHeader);
            }
        } else if (uri.startsWith("/invoke")) {
            // operationType comes from the query string and mockReq from the POSTed form body
            // parsed above.
            String operationType = session.getParms().get("operationType");
            String mockReq = session.getParms().get("mockReq");
            return invokeRpc(operationType, mockReq);
        } else if (uri.startsWith("/mock")) {
            // Boolean.parseBoolean accepts only 'true', ignoring case, so any other value or a
            // missing one turns the switch off.
            if (session.getParms() != null) {
                String operationType = session.getParms().get("operationType");
                boolean checked = Boolean.parseBoolean(session.getParms().get("checked"));
                if (checked) {
                    // With no mockData, mockRpc falls back to the record's last response.
                    String mockData = session.getParms().get("mockData");
                    return mockRpc(operationType, mockData);
                } else {
                    return unMockRpc(operationType);
                }
            }
        } else if (uri.startsWith("/block")) {
            if (session.getParms() != null) {
                String operationType = session.getParms().get("operationType");
                boolean checked = Boolean.parseBoolean(session.getParms().get("checked"));
                return checked ? blockRpc(operationType) : unBlockRpc(operationType);
            }
        } else if (uri.startsWith("/overflow") && session.getParms() != null) {
            String operationType = session.getParms().get("operationType");
            boolean checked = Boolean.parseBoolean(session.getParms().get("checked"));
            return checked ? overflowRpc(operationType) : unOverflowRpc(operationType);
        }

        // Fallback for the root path, unknown paths and lookups that found no record.
        return response(indexPage());
    }

    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        return route(session);
    }

    private static NanoHTTPD.Response response(Page page) {
        return newFixedLengthResponse(page.toString());
    }

    /**
     * Tests whether the bundle named 'android-phone-devtool-mockdata' is among all bundles the
     * launcher reports.
     */
    static boolean hasMockData() {
        return LauncherApplicationAgent.getInstance().getBundleContext().getAllBundleNames()
                .contains("android-phone-devtool-mockdata");
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            // The factory is set before the socket opens, so body parsing for the first request
            // already uses MockTempFileManager; each create() returns a new manager.
            setTempFileManagerFactory(new TempFileManagerFactory() {
                @Override
                public TempFileManager create() {
                    return new MockTempFileManager();
                }
            });
            hasMockData = hasMockData();
            // The hook is installed only when the mock-data bundle is absent, matching the initial
            // true value of isMockActive.
            if (!hasMockData) {
                RpcHook.hookRpcInvoker();
            }
            DevLogger.info(Constants.TAG, "init mock server...");
            try {
                // Uses NanoHTTPD's default socket read timeout, with daemon set to false so the
                // listening thread is not a daemon thread.
                start(SOCKET_READ_TIMEOUT, false);
            } catch (IOException e) {
                // Resetting the flag lets a later start() try again; the hook installed above
                // stays in place.
                started = false;
                DevLogger.error(Constants.TAG, "failed to init mock server.");
            }
        }

    }

    /**
     * Keeps every temp file it creates so that clear() can delete them together; the files go in
     * the JVM's java.io.tmpdir.
     */
    static final class MockTempFileManager implements NanoHTTPD.TempFileManager {
        private final File tmpdir = new File(System.getProperty("java.io.tmpdir"));
        private final List<TempFile> tempFiles = new ArrayList<>();

        @Override
        public void clear() {
            for (TempFile tempFile : tempFiles) {
                try {
                    // Deletion errors are swallowed so one bad file does not stop the rest, and
                    // the list is emptied either way.
                    tempFile.delete();
                } catch (Exception ignored) {
                }
            }
            tempFiles.clear();
        }

        @Override
        public TempFile createTempFile(String filenameHint) throws Exception {
            TempFile tempFile = new DefaultTempFile(tmpdir);
            tempFiles.add(tempFile);
            return tempFile;
        }
    }

    /**
     * Initialization-on-demand holder: instance is built when getInstance first touches this
     * class.
     */
    private static class Holder {
        public static final MockServer instance = new MockServer(Constants.PORT);
    }
}
