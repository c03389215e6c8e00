/*
 * Log-group entry that opens the file explorer in UniversalActivity. As a DkItem it installs
 * MpassToolKit on construction but applies no permission check.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.ex.helper.ui.UniversalActivity;

public class FileInfoItem extends DkItem{
    @Override
    protected int iconId() {
        return R.drawable.mdh_file_info;
    }

    @Override
    public String title(Context context) {
        return "沙盒浏览";
    }

    @Override
    public boolean onClick(Context context) {
        UniversalActivity.startFileExplorer(context);
        return true;
    }

    @Override
    public String group() {
        return GROUP_LOG;
    }
}
