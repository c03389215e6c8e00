/*
 * Describes one log filter entry: a key to match, a label, whether it is enabled, and whether the
 * key is a tag or a keyword.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

public class LogFilter {
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_KEYWORD = "keyword";

    public boolean checked;

    public String desc;

    public String key;

    public String type;

    public LogFilter() {
    }

    /**
     * This constructor always makes a tag filter; a keyword filter needs the no-argument
     * constructor with its fields set by hand.
     */
    public LogFilter(String tag, String descTag, boolean isChecked) {
        key = tag;
        desc = descTag;
        checked = isChecked;
        type = TYPE_TAG;
    }
}
