/*
 * Overlays the views under a root that ClickableAreaMonitorHelper reports as having a small click
 * area. Each one gets a translucent red fill, a black outline and its size in dp. updateRootView
 * and refresh rebuild the list and invalidate, and onDraw only reads the list. Rectangles are
 * placed at each target's window coordinates, so they line up only when this view's canvas origin
 * matches the window origin.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.TextAlign;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ClickableAreaMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowSmallClickAreaView extends View {
    private ViewGroup rootView;
    private Rect rect = new Rect();
    private int rectColor;
    private int textColor = Color.WHITE;
    private int textSize;
    private int[] location;
    private List<View> smallViews;
    private Paint paint;
    
    public ShowSmallClickAreaView(Context context) {
        this(context, null);
    }
    
    public ShowSmallClickAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ShowSmallClickAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = DensityUtil.dip2px(context, 10);
        // Red with 0x99 alpha, so the marked views stay visible beneath the fill.
        rectColor = 0x99FF0000;
        location = new int[2];
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This size only lasts until the first drawForSmallView, which sets textSize on the same
        // paint before drawing each label.
        paint.setTextSize(DensityUtil.dip2px(context, 6));
        smallViews = new ArrayList<View>();
    }
    
    public void updateRootView(ViewGroup rootView) {
        // Passing the same root again does nothing; use refresh to rescan it. Passing null clears
        // the list, because generateSmallViews adds nothing without a root.
        if (rootView == null || this.rootView != rootView) {
            this.rootView = rootView;
            generateSmallViews();
            invalidate();
        }
    }

    // synchronize view
    public void refresh() {
        // Rescans the current root, so views that changed size or were added since the last scan
        // are reflected on the next draw.
        generateSmallViews();
        invalidate();
    }
    
    private void generateSmallViews() {
        // Clearing first means a null root or a null helper result leaves an empty list rather
        // than stale views.
        smallViews.clear();
        if (rootView != null) {
            List<View> views =  ClickableAreaMonitorHelper.getSmallClickAreaViews(rootView);
            if (views != null) {
                smallViews.addAll(views);
            }
        }
    }
    
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (smallViews == null || smallViews.isEmpty()) {
            return;
        }
        for (View v : smallViews) {
            drawForSmallView(canvas, v);
        }
    }
    
    private void filterSmallView() {
        List<View> toFilterViews = new ArrayList<View>();
        if (smallViews == null || smallViews.isEmpty()) {
            return;
        }
        for (View v : smallViews) {
            if (!ClickableAreaMonitorHelper.isClickSmallView(v)) {
                toFilterViews.add(v);
            }
        }
        smallViews.removeAll(toFilterViews);
    }
    
    /**
     * The paint is shared, so colour and style are set before each drawRect. rect holds the same
     * bounds only so that its centre can place the label.
     */
    private void drawForSmallView(Canvas canvas, View v) {
        int mw = v.getMeasuredWidth();
        int mh = v.getMeasuredHeight();
        v.getLocationInWindow(location);
        
        paint.setColor(rectColor);
        paint.setStyle(Paint.Style.FILL);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + mw;
        rect.bottom = location[1] + mh;
        
        //fill rect
        canvas.drawRect(location[0], location[1], location[0] + mw, location[1] + mh, paint);
        //draw 1 px rect frame
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(location[0], location[1], location[0] + mw, location[1] + mh, paint);
        
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        // The label is the measured width and height converted to dp by DensityUtil.px2dip,
        // centred in the box.
        WoodpeckerUtil.drawTextVAligned(canvas, DensityUtil.px2dip(getContext(), mw) + "x" + DensityUtil.px2dip(getContext(), mh),
                rect.centerX(), rect.centerY(), paint, TextAlign.H_CENTER | TextAlign.V_CENTER);
    }
    
    /**
     * Counts the list from the last rebuild, not what is currently on screen.
     */
    public int getSmallViewCount() {
        return smallViews == null ? 0 : smallViews.size();
    }
}
