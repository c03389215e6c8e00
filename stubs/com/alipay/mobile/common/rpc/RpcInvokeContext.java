// Stand-in for the host framework's per-call RPC context: what the gateway answered besides the
// result.
package com.alipay.mobile.common.rpc;

import java.util.Map;

public interface RpcInvokeContext {

    /**
     * Headers of the gateway's answer; filled during the call, empty before it.
     */
    Map<String, String> getResponseHeaders();
}
