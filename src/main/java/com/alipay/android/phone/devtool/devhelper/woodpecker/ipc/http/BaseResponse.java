/*
 * Base response holding a NanoHTTPD status, marked transient so serializers skip it.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.http;

import fi.iki.elonen.NanoHTTPD;

public abstract class BaseResponse {
    protected transient NanoHTTPD.Response.Status httpStatus;

    public NanoHTTPD.Response.Status getHttpStatus() {
        return httpStatus;
    }
}
