/*
 * Holds one captured stack trace string with its index and frame count.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

public class BackTraceItem {
    public String stackTrace;
    public int    traceIndex;
    public int    frameCount;
}
