/*
 * Log-group panel entry that, when clicked, passes a fixed devhelper scheme URI with path crashlog
 * to the inherited schemaItem and returns true.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;

public class CrashItem extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_crash;
    }

    @Override
    public String title(Context context) {
        return "闪退";
    }

    @Override
    public boolean onClick(Context context) {
        // The URIs in FluencyItm and StartappItem use the same prefix, and only the path value
        // differs.
        schemaItem("alipays://platformapi/startapp?appId=devhelper&path=crashlog");
        return true;
    }

    @Override
    public String group() {
        return GROUP_LOG;
    }
}
