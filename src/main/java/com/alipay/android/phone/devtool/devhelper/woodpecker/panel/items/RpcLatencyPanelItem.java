/*
 * A grid entry whose click hands RpcLatencyPanel and the entry's own title to the inherited
 * panelItem, then returns true to its caller.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.RpcLatencyPanel;

/**
 * RPC latency entry that opens RpcLatencyPanel (switch and delay in ms) under TOOL.
 */
public class RpcLatencyPanelItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_rpc_latency;
    }

    @Override
    public String title(Context context) {
        // This fixed Chinese label is also the panel title, because onClick passes title(context)
        // on, so changing it renames both.
        return "RPC时延";
    }

    @Override
    public boolean onClick(Context context) {
        panelItem(RpcLatencyPanel.class, title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
