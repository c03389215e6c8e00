/*
 * Log-group entry that opens LogPanel through the inherited panelItem helper with this item's
 * title.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.LogPanel;

/**
 * Description :日志
 */
public class LogsItem extends BasePanelBean{
    @Override
    protected int iconId() {
        return R.drawable.mdh_logs;
    }

    @Override
    public String title(Context context) {
        return "日志";
    }

    @Override
    public boolean onClick(Context context) {
        // DkLogItem uses the same title and group but routes to a float page through PanelManager
        // instead of this panel.
        panelItem(LogPanel.class,title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_LOG;
    }
}
