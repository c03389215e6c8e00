/*
 * Tool-group entry that opens RealTimeMonitorPanel through the inherited panelItem helper with
 * this item's title, returning true from each click.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.RealTimeMonitorPanel;

/**
 * Description :实时监控
 */
public class RealTimeMonitorPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        // The icon id is the memory drawable, not one named after monitoring.
        return R.drawable.mdh_memory;
    }

    @Override
    public String title(Context context) {
        return "实时监控";
    }

    @Override
    public boolean onClick(Context context) {
        panelItem(RealTimeMonitorPanel.class,title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
