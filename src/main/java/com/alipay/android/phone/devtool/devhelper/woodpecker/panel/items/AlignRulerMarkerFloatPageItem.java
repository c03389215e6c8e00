/*
 * UI-group item that opens the layout alignment float page through UniversalActivity. Permission
 * handling and click routing come from DkFloatPermissionItem.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

/**
 * 布局对齐信息
 *
 */
public class AlignRulerMarkerFloatPageItem extends DkFloatPermissionItem {
    @Override
    protected int iconId() {
        return R.drawable.mdh_aligner;
    }

    @Override
    public String title(Context context) {
        return "布局对齐信息";
    }

    @Override
    public String group() {
        return GROUP_UI;
    }


    @Override
    protected boolean onStart(Context context) {
        UniversalActivity.startAlignRulerMarkerFloatPageItm(context);
        // Returns false after starting the page, whereas ColorPickerItem returns true from the
        // same hook.
        return false;
    }
}
