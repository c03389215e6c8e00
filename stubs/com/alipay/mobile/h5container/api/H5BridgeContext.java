// Stand-in for the H5 container's JSAPI bridge: where a plugin sends the answer to the page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {

    void sendBridgeResult(JSONObject result);

    void sendError(H5Event event, H5Event.Error error);
}
