/*
 * Holds one RPC call's identifiers, request and response text, timing, originating app and page,
 * and any exception.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import com.alipay.mobile.common.rpc.RpcException;

public class RpcRecord {
    public String id;

    public String operationType;

    public String request;

    public String response;

    public long startTimestamp;

    public long endTimestamp;

    public String appId;

    public String page;

    public RpcException exception;

    public int responseLength;
    public boolean isExpand;

    /**
     * Returns endTimestamp minus startTimestamp cast to int, in whatever unit the timestamps use.
     */
    public int cosumeTime() {
       return (int) (endTimestamp - startTimestamp);
    }
}
