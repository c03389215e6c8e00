package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * View predicates of the accessibility scan (AccessibilityCheckMonitorHelper).
 */
public class ViewAccessibilityUtils {

    private ViewAccessibilityUtils() {
    }

    /**
     * Whether a screen reader sees the view. NO and NO_HIDE_DESCENDANTS, on the view or (the
     * latter) on any ancestor, hide it; YES shows it; AUTO shows it when it can be acted on or
     * carries something to speak or an accessibility hook of its own.
     */
    public static boolean isImportantForAccessibility(View view) {
        if (view == null) {
            return false;
        }
        // The ancestor walk comes before the view's own mode: NO_HIDE_DESCENDANTS on any ancestor
        // hides the view whatever its own mode says. The loop ends at the first parent that is not
        // a View, which is the view root.
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (((View) parent).getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
                return false;
            }
            parent = parent.getParent();
        }
        // On ancestors only NO_HIDE_DESCENDANTS counts. A plain NO on a parent does not hide this
        // view.
        int mode = view.getImportantForAccessibility();
        if (mode == View.IMPORTANT_FOR_ACCESSIBILITY_NO || mode == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
            return false;
        }
        if (mode == View.IMPORTANT_FOR_ACCESSIBILITY_YES) {
            return true;
        }
        // From here the mode is AUTO. Each remaining check is one reason a screen reader would
        // still reach the view.
        if (isActionableForAccessibility(view)) {
            return true;
        }
        if (!TextUtils.isEmpty(view.getContentDescription())) {
            return true;
        }
        // Only a TextView's own text counts. Text held by child views does not make a parent
        // important.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            return true;
        }
        if (view.getAccessibilityLiveRegion() != View.ACCESSIBILITY_LIVE_REGION_NONE) {
            return true;
        }
        if (view.getAccessibilityNodeProvider() != null) {
            return true;
        }
        return hasAccessibilityDelegate(view);
    }

    private static boolean hasAccessibilityDelegate(View view) {
        // getAccessibilityDelegate exists from API 29 (Q). Below that the private field is read by
        // reflection, and any failure (missing field, blocked access) counts as no delegate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return view.getAccessibilityDelegate() != null;
        }
        try {
            Field field = View.class.getDeclaredField("mAccessibilityDelegate");
            field.setAccessible(true);
            return field.get(view) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Shown (the view and all its ancestors visible and attached), in a visible window, not fully
     * transparent, and with some part of it on screen.
     */
    public static boolean isVisibleToUser(View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        // Only this view's own alpha is checked. A fully transparent ancestor does not make this
        // return false.
        if (view.getAlpha() <= 0f) {
            return false;
        }
        // False when no part of the view falls inside the window's visible area. The Rect is only
        // scratch space.
        return view.getGlobalVisibleRect(new Rect());
    }

    /**
     * A focus stop for a screen reader: clickable, long-clickable or focusable (on API 23+ also
     * context-clickable).
     */
    public static boolean isActionableForAccessibility(View view) {
        if (view == null) {
            return false;
        }
        if (view.isClickable() || view.isLongClickable() || view.isFocusable()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view.isContextClickable();
    }

    /**
     * True when a view without text of its own is nevertheless fine, so the scan must not report
     * "clickable or focusable but no text": the view is no focus stop at all, another view is its
     * label (android:labelFor), or a plain text label sits beside it in the same parent (the
     * shared-TextView convention of the ImageView check).
     */
    public static boolean checkAloneView(View view) {
        if (view == null) {
            return true;
        }
        if (!isActionableForAccessibility(view)) {
            return true;
        }
        // getLabelFor is NO_ID on views with no label target. Without the NO_ID guard, a view with
        // no id would match any such view in the tree. The search covers the whole window tree
        // from the root view.
        if (view.getId() != View.NO_ID && hasLabelFor(view.getRootView(), view.getId())) {
            return true;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View sibling = group.getChildAt(i);
                // INVISIBLE or GONE siblings do not act as labels.
                if (sibling == null || sibling == view || sibling.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // An actionable TextView is a focus stop of its own, so its text is not read out
                // with this view and it does not count as a label.
                if (sibling instanceof TextView && !isActionableForAccessibility(sibling)
                        && AccessibilityCheckUtils.getSpeakableTextForView(sibling).length() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first over the tree, root included. Stops at the first view whose labelFor is id.
     */
    private static boolean hasLabelFor(View root, int id) {
        if (root == null) {
            return false;
        }
        if (root.getLabelFor() == id) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasLabelFor(group.getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
