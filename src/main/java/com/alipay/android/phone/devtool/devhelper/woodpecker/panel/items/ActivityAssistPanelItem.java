/*
 * Tool-group item that opens ActivityAssistPanel. Its icon and enabled state come from
 * BasePanelBean.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.ActivityAssistPanel;

/**
 * Activity调试相关的功能
 *
 */
public class ActivityAssistPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_activity_info;
    }

    @Override
    public String title(Context context) {
        return "activity辅助";
    }

    @Override
    public boolean onClick(Context context) {
        // The panel is started through PanelManager with the same title that is shown on the item.
        panelItem(ActivityAssistPanel.class, title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
