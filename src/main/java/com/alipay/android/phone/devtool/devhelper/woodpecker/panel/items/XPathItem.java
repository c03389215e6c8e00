/*
 * UI-group entry that starts the XPathMarkFloatWin float window through the inherited floatItem
 * helper, and reports itself always enabled.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.XPathMarkFloatWin;

/**
 * Description: XPath
 */
public class XPathItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_x_path;
    }

    @Override
    public String title(Context context) {
        return "XPath信息";
    }

    @Override
    public boolean enabled(Context context) {
        return true;
    }

    @Override
    public boolean onClick(Context context) {
        floatItem(XPathMarkFloatWin.class,title(context));
        // Returns false after starting the window, where LayoutMarkFloatWinItem returns true after
        // the same helper call.
        return false;
    }


    @Override
    public String group() {
        return GROUP_UI;
    }
}
