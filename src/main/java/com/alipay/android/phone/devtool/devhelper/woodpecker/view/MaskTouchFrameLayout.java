package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Full-size transparent layer that float windows put under their own controls to catch touches
 * meant for the app below. Touches go only to the OnTouchListener set on it: it never passes them
 * to children, and it is not clickable itself. So when the listener returns false the touch is not
 * consumed and falls through to the views below, and when it returns true on ACTION_DOWN the
 * listener gets the rest of the gesture.
 */
public class MaskTouchFrameLayout extends FrameLayout {

    public MaskTouchFrameLayout(Context context) {
        super(context);
        // Not clickable, long-clickable or focusable, so the framework never makes this layer a
        // touch or focus target on its own. Consuming a touch is left to the listener.
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never see the touches; dispatch goes to the touch listener, then onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when the listener declined; not consuming lets the touch fall through.
        return false;
    }
}
