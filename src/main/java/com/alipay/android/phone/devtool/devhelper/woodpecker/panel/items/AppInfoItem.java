/*
 * Tool-group item that opens the system and app information screen through UniversalActivity and
 * reports the click as handled.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

public class AppInfoItem extends DkItem {

    @Override
    protected int iconId() {
        return R.drawable.mdh_app_info;
    }

    @Override
    public String title(Context context) {
        return "App基础信息";
    }

    @Override
    public boolean onClick(Context context) {
        UniversalActivity.startSystemInfo(context);
        return true;
    }


    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
