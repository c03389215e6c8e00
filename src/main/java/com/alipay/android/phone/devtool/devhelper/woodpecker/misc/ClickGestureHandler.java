/*
 * Turns raw touch events on a view into click and long-click callbacks. A down event records the
 * raw position and time and schedules a long-click on the main looper 800 ms later. Moving beyond
 * MAX_CLICK_DISTANCE, lifting or cancelling removes that pending runnable. Lifting reports a click
 * only if the press lasted under 200 ms and never moved beyond the limit. onTouch returns true for
 * every event, so all are consumed.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.mobile.common.utils.DensityUtil;

public class ClickGestureHandler {
    private static final int MAX_CLICK_DISTANCE = 2;
    private static final int MAX_CLICK_DURATION = 200;
    private Callback callback;
    private float pressDownX;
    private float pressDownY;
    private long clickStartTime;
    private Handler uiHandler;
    /**
     * Reset on each down and cleared on the first move past the limit; once cleared, release gives
     * no click.
     */
    private boolean stayedWithinClickDistance;
    /**
     * Pending long-click runnable; set to null when it runs or is cancelled.
     */
    private Runnable longPressCallback;

    public ClickGestureHandler(Callback callback) {
        this.callback = callback;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                pressDownX = event.getRawX();
                pressDownY = event.getRawY();
                clickStartTime = System.currentTimeMillis();
                stayedWithinClickDistance = true;
                if (longPressCallback == null) {
                    // A copy, since the framework recycles the event once it has been dispatched.
                    final MotionEvent pressEvent = MotionEvent.obtain(event);
                    longPressCallback = new Runnable() {
                        @Override
                        public void run() {
                            callback.onLongClick(v, pressEvent);
                            longPressCallback = null;
                        }
                    };
                }
                // Posted on the main looper, so onLongClick runs there 800 ms after the press
                // unless cancelled first.
                uiHandler.postDelayed(longPressCallback, 800);
                Log.w(WoodpeckerConstants.TAG, "LayoutViewer postDelayed long click");
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.w(WoodpeckerConstants.TAG, "LayoutViewer cancel long click");
                cancelLongClick();
                long clickDuration = System.currentTimeMillis() - clickStartTime;
                // Example: release 150 ms after the press with no long move gives a click; at 250
                // ms, or after a drag however fast, there is none.
                if (clickDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                    callback.onClick(v, event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: a 5 px move is passed through px2dip and compared with 2; once over,
                // later moves skip the test.
                if (stayedWithinClickDistance && distance(v.getContext(), pressDownX, pressDownY, event.getRawX(), event.getRawY()) > MAX_CLICK_DISTANCE) {
                    stayedWithinClickDistance = false;
                    cancelLongClick();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                cancelLongClick();
                break;
            }
        }
        return true;
    }

    private void cancelLongClick() {
        if (longPressCallback != null) {
            uiHandler.removeCallbacks(longPressCallback);
            longPressCallback = null;
        }
    }

    /**
     * Straight-line distance between the two raw points, converted by px2dip before it is
     * returned.
     */
    private float distance(Context context, float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(context, distanceInPx);
    }

    private float pxToDp(Context context, float px) {
        return DensityUtil.px2dip(context, px);
    }

    public interface Callback {
        void onClick(View v, MotionEvent event);

        void onLongClick(View v, MotionEvent event);
    }
}
