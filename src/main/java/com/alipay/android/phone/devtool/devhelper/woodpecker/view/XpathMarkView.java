/*
 * Fills a translucent rectangle over one target view at its window position. updateTargetView
 * stores the view and invalidates; onDraw draws nothing while the target is null.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class XpathMarkView extends View {
    private final Paint mViewPaint = new Paint();
    private final Rect mRect;
    private final int[] location;
    private View targetView;
    
    public XpathMarkView(Context context) {
        this(context, null);
    }
    
    public XpathMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public XpathMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewPaint.setColor(0X7F00FFFF);
        mRect = new Rect();
        location = new int[2];
    }
    
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetView != null) {
            drawWireFrame(canvas, targetView);
        }
    }
    
    private void drawWireFrame(Canvas canvas, View v) {
        // A hidden target draws nothing but stays stored, so it reappears on a later draw once it
        // is shown.
        if (!v.isShown()) {
            return;
        }
        v.getLocationInWindow(location);
        v.getDrawingRect(mRect);
        // Only the width and height from getDrawingRect are kept, and the rectangle is moved to
        // the view's window location.
        mRect.set(location[0], location[1], location[0] + mRect.width(), location[1] + mRect.height());
        canvas.drawRect(mRect, mViewPaint);
    }
    
    public void updateTargetView(View v) {
        this.targetView = v;
        invalidate();
    }
}
