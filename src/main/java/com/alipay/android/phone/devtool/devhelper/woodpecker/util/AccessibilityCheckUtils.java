package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What a screen reader would speak for a view, used by the accessibility scan.
 */
public class AccessibilityCheckUtils {

    private AccessibilityCheckUtils() {
    }

    /**
     * The view's content description; otherwise its text (or, for an empty text field, its hint);
     * otherwise the speakable text of its visible children that do not take focus on their own.
     * Never null: a view with nothing to speak gives an empty string.
     */
    public static CharSequence getSpeakableTextForView(View view) {
        StringBuilder result = new StringBuilder();
        if (view != null) {
            appendSpeakableText(view, result, true);
        }
        return result;
    }

    private static void appendSpeakableText(View view, StringBuilder result, boolean isRoot) {
        int importance = view.getImportantForAccessibility();
        // This silences the view and its whole subtree, even when the view is the root.
        if (importance == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
            return;
        }
        // A child that is itself a focus stop is spoken on its own, not as part of its parent.
        if (!isRoot && (view.getVisibility() != View.VISIBLE || ViewAccessibilityUtils.isActionableForAccessibility(view))) {
            return;
        }
        // A child marked IMPORTANT_FOR_ACCESSIBILITY_NO has its own text skipped, but its children
        // are still searched.
        if (isRoot || importance != View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
            CharSequence ownText = getOwnText(view);
            if (!TextUtils.isEmpty(ownText)) {
                append(result, ownText);
                // Once a view yields its own text, its children are not visited.
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != null) {
                    appendSpeakableText(child, result, false);
                }
            }
        }
    }

    private static CharSequence getOwnText(View view) {
        CharSequence description = view.getContentDescription();
        // Whitespace-only text counts as empty, so a description of "  " falls through to the
        // view's text.
        if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(description.toString().trim())) {
            return description;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.toString().trim())) {
                return text;
            }
            CharSequence hint = textView.getHint();
            if (!TextUtils.isEmpty(hint) && !TextUtils.isEmpty(hint.toString().trim())) {
                return hint;
            }
        }
        return null;
    }

    private static void append(StringBuilder result, CharSequence text) {
        if (result.length() > 0) {
            result.append(' ');
        }
        // Each part is trimmed and joined with one space, e.g. "OK " and " Cancel" give "OK
        // Cancel".
        result.append(text.toString().trim());
    }
}
