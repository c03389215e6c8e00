/*
 * UI-group entry that starts the LayoutMarkFloatWin float window through the inherited floatItem
 * helper, passing the window class and this item's title.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.LayoutMarkFloatWin;

public class LayoutMarkFloatWinItem extends BasePanelBean{
    @Override
    protected int iconId() {
        return R.drawable.mdk_layout_mark;
    }

    @Override
    public String title(Context context) {
        return "界面标注";
    }

    @Override
    public boolean onClick(Context context) {
        // XPathItem uses the same helper, but this click returns true where XPathItem's returns
        // false.
        floatItem(LayoutMarkFloatWin.class,title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_UI;
    }
}
