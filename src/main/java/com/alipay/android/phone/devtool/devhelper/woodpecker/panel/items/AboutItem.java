/*
 * Item in the Other group that opens an informational web page in a viewer app when tapped. It is
 * always enabled.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.mpaas.android.dev.helper.api.IPanelBean;

public class AboutItem implements IPanelBean {
    @Override
    public Drawable icon(Context context) {
        return context.getResources().getDrawable(R.drawable.mdh_about);
    }

    @Override
    public String title(Context context) {
        return "关于开发小助手";
    }

    @Override
    public boolean onClick(Context context) {
        Uri uri = Uri.parse("https://docs.example/docs/2/106209");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A Context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added whatever Context is passed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Returns true once startActivity returns. If no app can handle the view intent,
        // startActivity throws instead.
        return true;
    }

    @Override
    public boolean enabled(Context context) {
        return true;
    }

    @Override
    public String group() {
        return GROUP_OTHER;
    }
}
