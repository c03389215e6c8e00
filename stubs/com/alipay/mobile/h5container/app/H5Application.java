// Stand-in for the host's H5 container app (app id 20000067): started by app id with the page
// params ("u" the URL, "dt" the title, ...), it hands them to the H5Service, which opens the URL.
// Started again while running, it opens the new params' URL.
package com.alipay.mobile.h5container.app;

import android.os.Bundle;

import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;

public class H5Application extends ActivityApplication {
    public static final String APP_ID = "20000067";

    private Bundle params;

    /** Host side: how the host registers this app. */
    public static ApplicationDescription description() {
        ApplicationDescription description = new ApplicationDescription();
        description.setName("H5App");
        description.setClassName(H5Application.class.getName());
        description.setAppId(APP_ID);
        return description;
    }

    @Override
    protected void onCreate(Bundle params) {
        this.params = params;
    }

    @Override
    protected void onStart() {
        openPage(params);
    }

    @Override
    protected void onRestart(Bundle params) {
        this.params = params;
        openPage(params);
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }

    @Override
    public String getEntryClassName() {
        return null;
    }

    private void openPage(Bundle params) {
        H5Service h5Service = getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        if (h5Service == null || params == null) {
            return;
        }
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(params);
        h5Service.startPage(this, h5Bundle);
    }
}
