/*
 * Tool-group entry that opens SettingPanel through the inherited panelItem helper, passing the
 * panel class and this item's title.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.SettingPanel;

public class SettingPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_settings;
    }

    @Override
    public String title(Context context) {
        return "设置";
    }

    @Override
    public boolean onClick(Context context) {
        // Every click requests the panel again and reports true, and this item keeps no state
        // between clicks.
        panelItem(SettingPanel.class,title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
