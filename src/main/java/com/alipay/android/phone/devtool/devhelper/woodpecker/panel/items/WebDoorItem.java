/*
 * Tool-group entry that opens the screen started by UniversalActivity.startWebDoor. As a DkItem it
 * installs MpassToolKit on construction.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

public class WebDoorItem extends DkItem {
    @Override
    public String title(Context context) {
        return "Web任意门";
    }

    @Override
    public boolean onClick(Context context) {
        UniversalActivity.startWebDoor(context);
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }

    @Override
    protected int iconId() {
        return R.drawable.mdh_h5;
    }
}
