/*
 * Tool-group entry that passes a fixed devhelper scheme URI with path startapp to the inherited
 * schemaItem and returns true.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;

public class StartappItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_app_start_cost;
    }

    @Override
    public String title(Context context) {
        // This is the only title in this package that is read from string resources, so it needs a
        // non-null Context.
        return context.getString(R.string.mdh_micro_app_start_time);
    }

    @Override
    public boolean onClick(Context context) {
        schemaItem("alipays://platformapi/startapp?appId=devhelper&path=startapp");
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
