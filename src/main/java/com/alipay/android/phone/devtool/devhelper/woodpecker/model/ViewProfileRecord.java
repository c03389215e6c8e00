/*
 * Pairs a view with its measure, layout and draw times, each stored as a string.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import android.view.View;

public class ViewProfileRecord {
    public View view;
    public String measureTime;
    public String layoutTime;
    public String drawTime;

    public ViewProfileRecord(View view, String measureTime, String layoutTime, String drawTime) {
        this.view = view;
        this.measureTime = measureTime;
        this.layoutTime = layoutTime;
        this.drawTime = drawTime;
    }
}
