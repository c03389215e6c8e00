/*
 * Non-interactive divider row for the panel list. The group name given to the constructor serves
 * as both its title and its group. It has no icon, it reports itself disabled, and clicks return
 * false.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mpaas.android.dev.helper.api.IPanelBean;

/**
 * Description :分割栏
 */
public class GroupItem implements IPanelBean {
    private final String group;

    public GroupItem(String group) {
        this.group = group;
    }

    @Override
    public Drawable icon(Context context) {
        return null;
    }

    @Override
    public String title(Context context) {
        return group;
    }

    @Override
    public boolean onClick(Context context) {
        return false;
    }

    @Override
    public boolean enabled(Context context) {
        return false;
    }

    @Override
    public String group() {
        return group;
    }
}
