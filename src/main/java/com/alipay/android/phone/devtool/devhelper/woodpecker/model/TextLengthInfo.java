/*
 * Records a TextView's measured text width next to the width available inside its padding, with
 * its location on screen. Builder reads the view and returns a record holding a weak reference
 * back to it. Equality and hashing use only the resource name, so records from different views
 * that share a name collapse in sets. The screen metrics are read once when the class loads, so
 * the launcher application must exist by then.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import android.app.Application;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.DefectUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class TextLengthInfo {

    private static final DisplayMetrics metrics;
    static {
        Application application = LauncherApplicationAgent.getInstance().getApplicationContext();
        metrics = application.getResources().getDisplayMetrics();
    }

    public String clazz;

    public String resourceName;

    public String bounds;

    public int expectedWidth;

    public int realWidth;

    public String text;

    /**
     * Weak so the record does not keep the view alive; get() may return null later.
     */
    private final WeakReference<TextView> viewRef;

    public WeakReference<TextView> getViewRef() {
        return viewRef;
    }

    /**
     * Private so that instances come only from Builder.
     */
    private TextLengthInfo(String resourceName, String clazz, int realWidth, int expectedWidth, String text, String bounds, WeakReference<TextView> viewRef) {
        this.clazz = clazz;
        this.resourceName = resourceName;
        this.expectedWidth = expectedWidth;
        this.text = text;
        this.realWidth = realWidth;
        this.bounds = bounds;
        this.viewRef = viewRef;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextLengthInfo that = (TextLengthInfo) o;
        // Compares resourceName only, and two null names count as equal.
        return Objects.equals(resourceName, that.resourceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceName);
    }

    public static class Builder {

        WeakReference<TextView> viewRef;

        public Builder(TextView view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * Returns null when the view has been collected or has no text. For an EditText the hint
         * is measured instead of the typed text.
         */
        public TextLengthInfo builder() {
            if (viewRef.get() != null) {
                TextView view = viewRef.get();
                int realWidth = view.getMeasuredWidth();
                CharSequence text = view.getText();
                if (view instanceof EditText) {
                    text = view.getHint();
                }
                if (TextUtils.isEmpty(text)) {
                    return null;
                }
                String resourceName = DefectUtils.getResourcesName(view);
                String clazz = view.getClass().getName();
                Rect globalRect = new Rect();
                view.getGlobalVisibleRect(globalRect);
                // For example, a visible rectangle from 0,100 to 500,160 on a 1080 by 1920 screen
                // gives [0,100][500,160]/(1080,1920).
                String bounds = globalRect.toShortString() + "/(" + metrics.widthPixels + "," + metrics.heightPixels + ")";
                // Pixel width the text needs with the view's current paint, truncated to int.
                int expectedWidth = (int) view.getPaint().measureText(text, 0, text.length());
                int padding = view.getPaddingLeft() + view.getPaddingRight();
                // Available content width, for example a measured width of 300 with 16 padding on
                // each side gives 268.
                realWidth = realWidth - padding;
                return new TextLengthInfo(resourceName, clazz, realWidth, expectedWidth, text.toString(), bounds, viewRef);
            }
            return null;
        }
    }

}
