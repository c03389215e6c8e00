/*
 * Tool-group panel entry that opens the CPU status screen through UniversalActivity once the
 * inherited float-window permission check passes.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

public class CpuInfoItem extends DkFloatPermissionItem {
    @Override
    protected int iconId() {
        return R.drawable.mdh_cpu;
    }

    @Override
    public String title(Context context) {
        return "CPU运行状态";
    }

    @Override
    protected boolean onStart(Context context) {
        UniversalActivity.startCpuInfoItem(context);
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
