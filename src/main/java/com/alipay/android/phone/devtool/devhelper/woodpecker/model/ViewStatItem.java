/*
 * Snapshot of one view seen in a tree walk: its class names, its depth, whether it is a container
 * or a RelativeLayout, and an identifying token.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.utils.DevLogger;

public class ViewStatItem {
    public View view;

    public String className;

    public String simpleClassName;

    public String token;

    public int depth;

    public boolean isContainer;

    public boolean isRelativeLayout;


    public ViewStatItem(View v, int depth) {
        this.view = v;
        this.className = v.getClass().getName();
        this.simpleClassName = v.getClass().getSimpleName();
        this.depth = depth;
        this.isContainer = v instanceof ViewGroup;
        this.isRelativeLayout = v instanceof RelativeLayout;


        // A view with a positive id gets its resource name as token, and a failed lookup is logged
        // and leaves token null. Any other view falls back to its hash code in hex, so hash 255
        // gives ff.
        if (v.getId() > 0) {
            try {
                if (v.getResources() != null) {
                    this.token = v.getResources().getResourceName(v.getId());
                }
            } catch (Exception e) {
                DevLogger.warn(WoodpeckerConstants.TAG, e);
            }
        } else {
            this.token = Integer.toHexString(v.hashCode());
        }
    }

}
