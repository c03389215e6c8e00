/*
 * Shows a row with a date label, a value label and a bar container, and can widen the value label
 * in proportion to a value within a min–max range. Children are bound in onFinishInflate, so the
 * view must come from a layout with those ids. setValue stores the numbers and requests layout,
 * and onMeasure then resizes the value label's layout width and measures again. setBarWidth
 * instead moves the bar container's right edge directly.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;

public class PerfermanceRecordItem extends FrameLayout{
    private RelativeLayout barContainer;
    private TextView valueView;
    private TextView dateView;
    private float maxValue;
    private float minValue;
    private float value;
    private int minTextWidth = 0;
    
    public PerfermanceRecordItem(Context context) {
        super(context);
    }
    
    public PerfermanceRecordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PerfermanceRecordItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The first measure gives the measured widths that the width calculation reads. A second
     * measure runs only when the width changes, so the children pick up the new layout width. With
     * the default minTextWidth of 0, the value label keeps its layout width.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (minTextWidth > 0) {
            int width = getValueTextWidth(getContentWidth());
            ViewGroup.LayoutParams layoutParams = valueView.getLayoutParams();
            if (layoutParams.width != width) {
                layoutParams.width = width;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
    
    /**
     * Uses this view's measured width minus the bar container's left and right padding as the
     * right limit for the value label.
     */
    private int getContentWidth() {
        int barPadding = barContainer.getPaddingLeft() + barContainer.getPaddingRight();
        return getMeasuredWidth() - barPadding;
    }
    
    /**
     * Example: right 500, date width 100, minTextWidth 50, range 0 to 10, value 5 gives calcWidth
     * 350 and width 175 + 50 = 225. Value 10 fills 400 (right minus date), and value 0 gives 50.
     * An empty or inverted range always fills right minus date.
     */
    private int getValueTextWidth(int right) {
        int width;
        int minTextWidth = this.minTextWidth;
        int left = dateView.getMeasuredWidth();
        if (maxValue > minValue) {
            int calcWidth = right - left - minTextWidth;
            width = (int)(calcWidth * (value - minValue) / (maxValue - minValue)) + minTextWidth;
        } else {
            width = right - left;
        }
        return width;
    }

    @Override protected void onFinishInflate() {
        barContainer = (RelativeLayout) findViewById(R.id.bar_container);
        dateView = (TextView) findViewById(R.id.date_view);
        valueView = (TextView) findViewById(R.id.value_view);
    }
    
    public void setValue(float value, float minValue, float maxValue) {
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        requestLayout();
    }
    
    public void setDateAndValueText(String date, String value) {
        dateView.setText(date);
        valueView.setText(value);
    }
    
    /**
     * Calls layout directly, skipping measurement, so the next layout pass of this FrameLayout
     * places the bar from its measured size again.
     */
    public void setBarWidth(int width) {
        barContainer.layout(barContainer.getLeft(), barContainer.getTop(), barContainer.getLeft() + width, barContainer.getBottom());
    }
    
    /**
     * The result is only meaningful after a measure pass, since it sums the measured widths.
     */
    public int getTextViewsWidth() {
        return dateView.getMeasuredWidth() + valueView.getMeasuredWidth();
    }
    
    public void setBarColor(int color) {
        barContainer.setBackgroundColor(color);
    }
    
    public void setMinTextWidth(int minTextWidth) {
        this.minTextWidth = minTextWidth;
    }
}
