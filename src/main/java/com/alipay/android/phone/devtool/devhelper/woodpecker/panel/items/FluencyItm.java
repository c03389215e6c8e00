/*
 * Tool-group entry that, on click, passes a fixed devhelper scheme URI with path jankFrame to the
 * inherited schemaItem and returns true.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;

public class FluencyItm extends BasePanelBean {
    @Override
    protected int iconId() {
        return R.drawable.mdh_fluency;
    }

    @Override
    public String title(Context context) {
        return "流畅度";
    }

    @Override
    public boolean onClick(Context context) {
        // This uses the same URI prefix as CrashItem and StartappItem, and only the path value
        // differs.
        schemaItem("alipays://platformapi/startapp?appId=devhelper&path=jankFrame");
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
