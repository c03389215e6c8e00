// Stand-in for the host framework's SchemeService implementation: turns
// alipays://platformapi/startapp?appId=X&k=v... into startApp(src, X, {appId=X, k=v, ...}).
package com.alipay.mobile.core.impl;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.common.SchemeService;

public class SchemeServiceImpl implements SchemeService {
    private final MicroApplicationContext context;

    public SchemeServiceImpl(MicroApplicationContext context) {
        this.context = context;
    }

    @Override
    public boolean process(Uri uri) {
        if (uri == null || uri.isOpaque()
                || !("alipays".equalsIgnoreCase(uri.getScheme()) || "alipay".equalsIgnoreCase(uri.getScheme()))
                || !"platformapi".equalsIgnoreCase(uri.getHost())
                || !"/startapp".equalsIgnoreCase(uri.getPath())) {
            Log.w("SchemeService", "not a startapp scheme: " + uri);
            return false;
        }
        String appId = uri.getQueryParameter("appId");
        if (appId == null || appId.length() == 0) {
            Log.w("SchemeService", "startapp without appId: " + uri);
            return false;
        }
        Bundle params = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            params.putString(name, uri.getQueryParameter(name));
        }
        MicroApplication top = context.findTopRunningApp();
        context.startApp(top == null ? null : top.getAppId(), appId, params);
        return true;
    }
}
