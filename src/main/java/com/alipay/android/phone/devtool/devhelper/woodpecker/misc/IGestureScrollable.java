/*
 * Callbacks for scroll, fling, click, long-click and touch-down gestures, with scroll given as
 * distances and fling as velocities.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.view.MotionEvent;

public interface IGestureScrollable {
    void onFlingStart(float velocityX, float velocityY);

    void onFlingFinish();

    void onScrollBy(float distanceX, float distanceY);

    void onScrollFinish();

    void onClick(MotionEvent event);

    void onLongClick(MotionEvent event);

    /**
     * 手指放到屏幕上
     */
    void onTouchDown();
}
