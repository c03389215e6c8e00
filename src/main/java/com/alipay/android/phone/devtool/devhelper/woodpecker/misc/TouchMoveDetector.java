/*
 * Turns raw touch events into press, click, long-press and drag callbacks, and can drag a view by
 * rewriting its margins. Each gesture runs through onTouch: ACTION_DOWN records the press point
 * and time and schedules a long-press runnable on a main-looper Handler. ACTION_MOVE switches to
 * drag mode once the finger leaves a small radius; it then cancels the long press, reports the
 * offset and moves the view. ACTION_UP cancels the long press and reports a click only for a short
 * press that never left the radius. setMoveView turns margin moving on or off without affecting
 * the callbacks.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.mobile.common.utils.DensityUtil;

/**
 * 移动检测
 *
 */
public class TouchMoveDetector {
    /**
     * Milliseconds, compared with the System.currentTimeMillis difference between DOWN and UP.
     */
    private static final int MAX_CLICK_DURATION = 200;
    /**
     * Compared with a distance that has been passed through DensityUtil.px2dip, not with raw
     * pixels.
     */
    private static final int MAX_CLICK_DISTANCE = 2;

    private float pressDownX;
    private float pressDownY;
    private long clickStartTime;
    /**
     * Set true on each DOWN; once a MOVE clears it, it stays false for the rest of that gesture,
     * so a drag can never turn back into a click.
     */
    private boolean stayedWithinClickDistance;

    /**
     * Set only on DOWN, so onMove offsets are measured from the press point rather than from the
     * previous move: pressing at raw X 100 and moving to 130, then 150, reports 30, then 50.
     */
    private int lastX;
    private int lastY;

    /**
     * Finger offset from the view's margin at press time, which keeps the same grab point under
     * the finger: leftMargin 40 with a press at raw X 100 gives 60, and a move to 150 sets
     * leftMargin to 90.
     */
    private int xDelta;
    private int yDelta;

    private Callback callback;
    private Handler uiHandler;
    /**
     * Non-null while a long press is pending; it is reset to null when the runnable fires or is
     * cancelled.
     */
    private Runnable longPressCallback;

    private boolean moveView;

    public TouchMoveDetector(Callback callback) {
        this.callback = callback;
        // The main looper runs onLongClick on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());
        moveView = true;
    }

    /**
     * v receives the events and toMove is the view whose margins change; it always returns true,
     * which consumes the gesture so the later MOVE and UP events keep arriving.
     */
    public boolean onTouch(final View v, final MotionEvent event, final View toMove) {
        final ViewGroup.LayoutParams lp = toMove.getLayoutParams();

        // Screen coordinates keep the drag math stable while toMove itself changes position.
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        // Masking drops the pointer index bits, so extra fingers' POINTER_DOWN and POINTER_UP fall
        // into default and are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onPressDown(v, event);
                }
                // View-local coordinates, used only for the click-radius test.
                pressDownX = event.getX();
                pressDownY = event.getY();
                clickStartTime = System.currentTimeMillis();
                stayedWithinClickDistance = true;

                lastX = X;
                lastY = Y;
                // Only margin-based layout params can be dragged; with other params the callbacks
                // still fire but nothing moves.
                if (lp instanceof ViewGroup.MarginLayoutParams && moveView) {
                    ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) lp;
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                }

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
                // Fires onLongClick after 300 ms unless ACTION_UP, ACTION_CANCEL or a drag cancels it
                // first.
                uiHandler.postDelayed(longPressCallback, 300);
                break;
            case MotionEvent.ACTION_UP:
                cancelLongClick();
                // Example: DOWN at 1000 ms and UP at 1150 ms gives 150, under 200, so a click
                // fires if no drag started.
                long clickDuration = System.currentTimeMillis() - clickStartTime;
                if (clickDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                    callback.onClick(v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stayedWithinClickDistance
                        && distance(toMove.getContext(), pressDownX, pressDownY, event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                    stayedWithinClickDistance = false;
                }
                if (!stayedWithinClickDistance) {
                    // cancelLongClick does nothing once the runnable is null, so calling it on
                    // every drag move costs nothing.
                    cancelLongClick();

                    if (callback != null) {
                        callback.onMove(v, event, X - lastX, Y - lastY);
                    }

                    if (lp instanceof ViewGroup.MarginLayoutParams && moveView) {
                        ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) toMove.getLayoutParams();
                        rParams.leftMargin = X - xDelta;
                        rParams.topMargin = Y - yDelta;
                        // Setting the params again makes the view lay out at the new margins.
                        toMove.setLayoutParams(rParams);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without a click.
                cancelLongClick();
                break;
            default:
                break;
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
     * Euclidean distance in pixels, converted by DensityUtil.px2dip: for example, offsets of 3 and
     * 4 give 5 px before conversion.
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

    /**
     * With false, the margin offsets aren't captured on DOWN and margins aren't changed on MOVE.
     */
    public void setMoveView(boolean moveView) {
        this.moveView = moveView;
    }

    public interface Callback {
        void onPressDown(View v, MotionEvent event);

        void onMove(View v, MotionEvent event, int distanceX, int distanceY);

        void onClick(View v);

        void onLongClick(View v, MotionEvent event);
    }
}
