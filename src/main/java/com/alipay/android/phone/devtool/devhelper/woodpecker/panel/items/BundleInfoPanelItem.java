/*
 * Tool-group item that opens BundleInfoPanel. It is enabled only when the framework reports a
 * bundle context.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.BundleInfoPanel;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * 版本bundle版本管理
 *
 */
public class BundleInfoPanelItem extends BasePanelBean {
    @Override
    public String title(Context context) {
        return "bundle版本";
    }

    @Override
    public boolean onClick(Context context) {
        panelItem(BundleInfoPanel.class, title(context));
        return true;
    }

    @Override
    public boolean enabled(Context context) {
        boolean bundleInstall = false;
        try {
            // A null bundle context, or any Throwable thrown while fetching it, leaves the item
            // disabled.
            bundleInstall = LauncherApplicationAgent.getInstance().getBundleContext() != null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bundleInstall;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }

    @Override
    protected int iconId() {
        return R.drawable.mdh_bundle_info;
    }
}
