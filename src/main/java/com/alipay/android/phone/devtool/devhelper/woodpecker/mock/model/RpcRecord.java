/*
 * A mutable holder for everything known about one RPC operation, with public fields written
 * directly by the interceptors. The content and header fields hold JSON text, and the times are
 * epoch milliseconds.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

/**
 *
 * @description: each rpc has a RpcRecord to remember all info;
 */
public class RpcRecord {

    public String             operationType;
    public String             methodName;
    public String             reqContent;
    public String             respContent;
    public String             mockContent;
    public boolean            isMocked;
    /**
     * The latch is one-shot. Once it is counted down it stays open, and because records are reused
     * per operation, a fresh latch only comes with a new record.
     */
    public CountDownLatch     latch;
    public String             reqHeader;
    public String             respHeader;
    public long               reqTime;
    public long               respTime;
    public boolean            isOverflow;
    public boolean            isBlocked;
    public int                blockTime;
    public Class<?>           clazz;
    public Method             method;

    /**
     * The count is 1, so a single countDown releases all waiters.
     */
    public RpcRecord() {
        latch = new CountDownLatch(1);
    }
}
