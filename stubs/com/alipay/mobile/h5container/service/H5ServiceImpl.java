// Stand-in for the H5 container service implementation. It has no web container of its own: the
// page's URL (param "u") is handed to whatever views it, as an ACTION_VIEW intent.
package com.alipay.mobile.h5container.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;

public class H5ServiceImpl implements H5Service {

    public H5ServiceImpl() {
    }

    @Override
    public void startPage(MicroApplication app, H5Bundle bundle) {
        Bundle params = bundle == null ? null : bundle.getParams();
        String url = params == null ? null : params.getString("u");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtras(params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
