package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

/**
 * Notified as a pinch gesture changes scale around a pivot point.
 */
public interface IGestureScalable {
    /**
     * 缩放change
     * @param pivotX 中心X
     * @param pivotY 中心Y
     * @param scale  缩放大小
     */
    void onScale(float pivotX, float pivotY, float scale);
}
