/*
 * A grid entry whose click hands FuzzPanel and the entry's own title to the inherited panelItem,
 * then returns true to its caller.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.FuzzPanel;

/**
 * RPC fuzz entry that opens FuzzPanel (fuzz status and config address) under TOOL.
 */
public class FuzzPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_rpc_fuzz;
    }

    @Override
    public String title(Context context) {
        return "RPC Fuzz";
    }

    @Override
    public boolean onClick(Context context) {
        // Passing title(context) makes the opened panel's title match the entry's label, so
        // renaming the entry renames the panel too.
        panelItem(FuzzPanel.class, title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
