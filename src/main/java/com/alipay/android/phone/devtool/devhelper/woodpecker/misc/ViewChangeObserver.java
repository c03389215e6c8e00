/*
 * Merges the layout and scroll changes of a view tree into one callback run on the main looper.
 * Both listeners feed one dispatcher, which removes any pending runnable and posts a fresh one, so
 * a burst of events before the looper gets to it yields a single call. The callback is run without
 * a null check, so setCallback has to come before register.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * view的一直性检测
 *
 */
public class ViewChangeObserver {
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Runnable callback;
    /**
     * The most recently posted runnable; each new event replaces it.
     */
    private Runnable delayRunnable;

    public ViewChangeObserver() {
        final Runnable dispatcher = new Runnable() {
            @Override
            public void run() {
                if (delayRunnable != null) {
                    // Dropping the earlier post leaves only the newest one queued.
                    uiHandler.removeCallbacks(delayRunnable);
                }
                delayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                    }
                };
                // A plain post runs after the current message, so after the layout or scroll pass
                // that triggered it.
                uiHandler.post(delayRunnable);
            }
        };

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dispatcher.run();
            }
        };

        globalScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                dispatcher.run();
            }
        };
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Removing first means registering the same view twice still leaves one copy of each listener.
     */
    public void register(View v) {
        unregister(v);
        v.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        v.getViewTreeObserver().addOnScrollChangedListener(globalScrollListener);
    }

    /**
     * A runnable already posted is not removed here, so the callback can still run once after
     * unregistering.
     */
    public void unregister(View v) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        v.getViewTreeObserver().removeOnScrollChangedListener(globalScrollListener);
    }

    /**
     * Created once in the constructor; add and remove need these same instances to match.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewTreeObserver.OnScrollChangedListener globalScrollListener;
}
