package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc;

/**
 * The text a view shows: a TextView's text (or its hint standing in for empty text, then isHint
 * is true), or the value of a ProgressBar or NumberPicker as a decimal string.
 */
public class ViewText {
    private final String rawText;
    private final boolean isHint;

    /**
     * For example, a ProgressBar value of 42 becomes "42" with isHint false.
     */
    public ViewText(int value) {
        this(String.valueOf(value), false);
    }

    /**
     * text is stored as given and may be null.
     */
    public ViewText(String text, boolean isHint) {
        this.rawText = text;
        this.isHint = isHint;
    }

    /**
     * May be null when the view has no text.
     */
    public String getRawText() {
        return rawText;
    }

    public boolean isHint() {
        return isHint;
    }
}
