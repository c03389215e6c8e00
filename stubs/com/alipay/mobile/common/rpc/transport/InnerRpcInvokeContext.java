// Stand-in for the host framework's transport-level RPC context: one is made for every call of a
// facade proxy. requestHeaders is public because callers read it by reflection.
package com.alipay.mobile.common.rpc.transport;

import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.util.HashMap;
import java.util.Map;

public class InnerRpcInvokeContext implements RpcInvokeContext {

    public Map<String, String> requestHeaders = new HashMap<String, String>();

    private final Map<String, String> responseHeaders = new HashMap<String, String>();

    @Override
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
