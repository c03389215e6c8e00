/*
 * UI-group item that launches the color picker page through UniversalActivity from
 * DkFloatPermissionItem's start hook.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

/**
 * 颜色提取器
 *
 */
public class ColorPickerItem extends DkFloatPermissionItem {

    @Override
    protected int iconId() {
        return R.drawable.mdh_color_picker;
    }

    @Override
    public String title(Context context) {
        return "颜色提取器";
    }

    @Override
    protected boolean onStart(Context context) {
        UniversalActivity.startColorPicker(context);
        // Returns true after starting the page, unlike AlignRulerMarkerFloatPageItem, which
        // returns false from the same hook.
        return true;
    }

    @Override
    public String group() {
        return GROUP_UI;
    }
}
