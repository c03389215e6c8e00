/*
 * Turns raw touch events on one view into scroll, fling, click, long-press and pinch-scale
 * callbacks for any number of registered targets. The touch listener sends each event first to a
 * ScaleGestureDetector and, while no pinch is in progress, to a GestureDetector; their callbacks
 * fan out through the dispatch methods. A fling is kept alive by the nested Flinger, which drives
 * a Scroller frame by frame on the main looper and feeds each step back to the targets as a
 * scroll. A new touch-down stops any running fling.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ScrollAndScaleDetector {
    private Context context;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Flinger flinger;

    private View.OnTouchListener mOnTouchListener;

    private List<IGestureScrollable> scrollableList;
    private List<IGestureScalable> scalableList;

    /**
     * Set on the first scroll callback and cleared on the next UP or CANCEL, which is when targets
     * get onScrollFinish.
     */
    private boolean mIsScrolling;
    private boolean inScale = false;

    /**
     * Running zoom across gestures: each pinch multiplies it and it is never reset, so targets
     * receive an absolute scale, not a per-event ratio.
     */
    private float mScaleFactor;
    private float minScaleFactor;
    private float maxScaleFactor;

    public ScrollAndScaleDetector(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        flinger = new Flinger(context);
        scrollableList = new ArrayList<IGestureScrollable>();
        scalableList = new ArrayList<IGestureScalable>();

        mScaleFactor = 1.f;
        minScaleFactor = 0.1f;
        maxScaleFactor = 10f;

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                dispatchClick(event);
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
                mIsScrolling = true;
                dispatchScroll(-deltaX, -deltaY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                dispatchLongClick(event);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                dispatchFling(velocityX, velocityY);
                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                dispatchTouchDown();
                // Returning true on DOWN is what lets GestureDetector go on to report scroll and
                // fling for the rest of the gesture.
                return true;
            }
        });

        // 缩放事件检测器
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScaleFactor *= detector.getScaleFactor();
                // don't let the object get too small or too large.
                mScaleFactor = Math.max(minScaleFactor, Math.min(mScaleFactor, maxScaleFactor));

                dispatchScale(detector.getFocusX(), detector.getFocusY(), mScaleFactor);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                inScale = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                inScale = false;
            }
        });

        mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

                // The scale detector sees every event so it can notice a second finger; the
                // gesture detector is skipped during a pinch so the pinch is not also read as a
                // scroll.
                boolean res = scaleDetector.onTouchEvent(event);

                if (!scaleDetector.isInProgress()) {
                    res = gestureDetector.onTouchEvent(event);
                }

                if ((maskedAction == MotionEvent.ACTION_UP) || (maskedAction == MotionEvent.ACTION_CANCEL)) {
                    // UP and CANCEL always report unhandled, whatever the detectors returned.
                    res = false;
                    if (mIsScrolling) {
                        mIsScrolling = false;
                        dispatchScrollFinished();
                    }
                    if (inScale) {
                        inScale = false;
                    }
                }
                return res;
            }
        };
    }

    public View.OnTouchListener getOnTouchListener() {
        return mOnTouchListener;
    }

    /**
     * Both lists take the pair at the same time, and the scrollable also becomes a fling target.
     */
    public void addTarget(IGestureScrollable scrollable, IGestureScalable scalable) {
        scrollableList.add(scrollable);
        scalableList.add(scalable);

        flinger.addTarget(scrollable);
    }

    private void dispatchClick(MotionEvent evt) {
        for (IGestureScrollable s : scrollableList) {
            s.onClick(evt);
        }
    }

    private void dispatchLongClick(MotionEvent evt) {
        for (IGestureScrollable s : scrollableList) {
            s.onLongClick(evt);
        }
    }

    private void dispatchTouchDown() {
        if (scrollableList != null) {
            for (IGestureScrollable s : scrollableList) {
                s.onTouchDown();
            }

            if (flinger != null) {
                // Stopping the Flinger calls onFlingFinish on every target, even when no fling was
                // running.
                flinger.stop();
            }
        }
    }

    private void dispatchScroll(float deltaX, float deltaY) {
        if (scrollableList != null) {
            for (IGestureScrollable s : scrollableList) {
                s.onScrollBy(deltaX, deltaY);
            }
        }
    }

    private void dispatchScale(float focusX, float focusY, float scaleFactor) {
        if (scalableList != null) {
            for (IGestureScalable s : scalableList) {
                s.onScale(focusX, focusY, scaleFactor);
            }
        }
    }

    private void dispatchScrollFinished() {
        if (scrollableList != null) {
            for (IGestureScrollable s : scrollableList) {
                s.onScrollFinish();
            }
        }
    }

    private void dispatchFling(float vX, float vY) {
        if (scrollableList != null) {
            for (IGestureScrollable s : scrollableList) {
                s.onFlingStart(vX, vY);
            }
            // The velocity keeps its sign because Scroller.fling moves in the velocity's
            // direction, matching the negated scroll deltas; the bounds make the fling practically
            // unbounded.
            flinger.start((int) vX, (int) vY, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    /**
     * A new limit is applied only at the next onScale, not to the current factor.
     */
    public void setMinScaleFactor(float minScaleFactor) {
        this.minScaleFactor = minScaleFactor;
    }

    public float getMaxScaleFactor() {
        return maxScaleFactor;
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
    }

    /**
     * Posts itself to the main looper once per frame until the Scroller finishes, so every target
     * callback runs on the main thread.
     */
    public static class Flinger implements Runnable {
        private List<IGestureScrollable> targets;
        private Handler handler = new Handler(Looper.getMainLooper());
        private Scroller mScroller;
        private int mLastX;
        private int mLastY;

        public Flinger(Context ctx) {
            mScroller = new Scroller(ctx);
            targets = new ArrayList<IGestureScrollable>();
        }

        public void addTarget(IGestureScrollable target) {
            targets.add(target);
        }

        private void dispatchFlingScroll(float deltaX, float deltaY) {
            for (IGestureScrollable c : targets) {
                c.onScrollBy(deltaX, deltaY);
            }
        }

        public void start(int vX, int vY, int min, int max) {
            // A zero velocity on both axes starts nothing, so any fling already running keeps
            // going.
            if (vX != 0 || vY != 0) {
                handler.removeCallbacks(this);
                mScroller.forceFinished(true);
                mLastX = 0;
                mLastY = 0;
                // Each fling starts from origin (0,0) and the last position is reset to match, so
                // the first step's delta is the distance moved from the start.
                mScroller.fling(0, 0, vX, vY, min, max, min, max);
                handler.post(this);
            }
        }

        public void stop() {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            dispose();
        }

        private void dispose() {
            handler.removeCallbacks(this);
            for (IGestureScrollable c : targets) {
                c.onFlingFinish();
            }
        }

        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                // 通知滑动
                dispatchFlingScroll(mScroller.getCurrX() - mLastX, mScroller.getCurrY() - mLastY);
                mLastX = mScroller.getCurrX();
                mLastY = mScroller.getCurrY();

                handler.post(this);
            } else {
                dispose();
            }
        }
    }
}
