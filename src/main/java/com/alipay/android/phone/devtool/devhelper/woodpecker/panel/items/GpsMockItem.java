/*
 * Tool-group entry that opens the location mock screen through UniversalActivity, and inherits
 * DkItem's MpassToolKit installation at construction.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

public class GpsMockItem extends DkItem {
    @Override
    protected int iconId() {
        return R.drawable.mdh_location_mock;
    }

    @Override
    public String title(Context context) {
        return "位置模拟器";
    }

    @Override
    public boolean onClick(Context context) {
        UniversalActivity.startGpsMock(context);
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
