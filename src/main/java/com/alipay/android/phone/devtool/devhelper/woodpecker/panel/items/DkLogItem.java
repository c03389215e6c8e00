/*
 * Log-group entry that implements IPanelBean directly and opens the log float page through
 * PanelManager, instead of building on BasePanelBean. The icon is read with WoodpeckerUtil from
 * the bundle's drawable, and the item always reports itself enabled.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.DkFloatViewAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.api.Constrants;
import com.mpaas.android.dev.helper.api.IPanelBean;
import com.mpaas.android.ex.helper.tools.logInfo.LogInfoFloatPage;

public class DkLogItem implements IPanelBean {
    @Override
    public Drawable icon(Context context) {
        return WoodpeckerUtil.getBundleDrawable(R.drawable.mdh_logs);
    }

    @Override
    public String title(Context context) {
        return "日志";
    }

    @Override
    public boolean onClick(Context context) {
        // The Bundle is filled through Constrants with the LogInfoFloatPage class name and this
        // item's title. It is then handed to PanelManager's start together with
        // DkFloatViewAdapter.
        Bundle args = new Bundle();
        Constrants.target(args, LogInfoFloatPage.class.getName());
        Constrants.title(args, title(context));
        PanelManager.getInstance().start(DkFloatViewAdapter.class, args);
        return true;
    }

    @Override
    public boolean enabled(Context context) {
        return true;
    }

    @Override
    public String group() {
        return GROUP_LOG;
    }
}
