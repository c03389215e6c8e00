/*
 * UI-group entry that opens HierarchyAnalysisPanel through the inherited panelItem helper, passing
 * the panel class and this item's title.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.HierarchyAnalysisPanel;

public class HierarchyAnalysisPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_layout_analysis;
    }

    @Override
    public String title(Context context) {
        return "布局分析";
    }

    @Override
    public boolean onClick(Context context) {
        // LogsItem, RealTimeMonitorPanelItem and SettingPanelItem follow the same pattern and
        // differ only in the panel class and title they pass.
        panelItem(HierarchyAnalysisPanel.class,title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_UI;
    }
}
