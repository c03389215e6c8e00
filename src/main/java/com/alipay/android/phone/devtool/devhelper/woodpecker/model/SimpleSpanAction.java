/*
 * Describes a labelled text span with an action kind and its value.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

public class SimpleSpanAction {
    public static final String ACTION_HREF = "href";
    public static final String ACTION_TOAST = "toast";
    public static final String ACTION_ALERT = "alert";
    public String label;

    public String action;

    public String value;


    public int spanIndex;

    /**
     * For example, label Open, action href and value x give [Open](href:x).
     */
    public String toLongString() {
        return "[" + label + "](" + action + ":" + value + ")";
    }
}
