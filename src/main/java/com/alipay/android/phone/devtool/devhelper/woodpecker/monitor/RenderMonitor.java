/*
 * Defines an empty public class that holds no state or behavior.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

public class RenderMonitor {
}
