/*
 * Bit-flag constants for horizontal and vertical text alignment; each value is a distinct single
 * bit, so one horizontal and one vertical flag can be combined with OR and tested with a mask.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

public class TextAlign {
    /**
     * horizontal text
     */
    public static final int H_LEFT = 0x00000002;  // 0010
    public static final int H_CENTER = 0x00000001;// 0001
    public static final int H_RIGHT = 0x00000004; // 0100

    /**
     * vertical text
     */
    public static final int V_TOP = 0x00000010;     // 00010000
    public static final int V_CENTER = 0x00000020;  // 00100000
    public static final int V_BOTTOM = 0x00000008;  // 00001000
    public static final int V_BASELINE = 0x00000040;
}
