package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MockPanel;

/**
 * RPC mock entry that opens MockPanel (how to reach the mock server from a browser) under TOOL.
 */
public class MockPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_rpc_mock;
    }

    @Override
    public String title(Context context) {
        // Also passed as the panel title, so changing it renames both the entry and the panel.
        return "RPC Mock";
    }

    @Override
    public boolean onClick(Context context) {
        panelItem(MockPanel.class, title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
