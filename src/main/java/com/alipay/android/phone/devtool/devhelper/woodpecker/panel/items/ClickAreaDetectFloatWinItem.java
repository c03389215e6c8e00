/*
 * UI-group item that closes all panels and opens the click-area detection floating window, using
 * the item's title.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.ClickAreaDetectFloatWin;

/**
 * 热区检测
 *
 */
public class ClickAreaDetectFloatWinItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_click_area;
    }

    @Override
    public String title(Context context) {
        return "热区检测";
    }

    @Override
    public boolean onClick(Context context) {
        floatItem(ClickAreaDetectFloatWin.class, title(context));
        return true;
    }

    @Override
    public String group() {
        return GROUP_UI;
    }
}
