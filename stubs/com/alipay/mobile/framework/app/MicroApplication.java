// Stand-in for the host framework's MicroApplication: an app the framework starts by app id.
// The framework attaches it to its context and drives its lifecycle through the public methods.
package com.alipay.mobile.framework.app;

import android.os.Bundle;

import com.alipay.mobile.framework.MicroApplicationContext;

public abstract class MicroApplication {
    private String appId;
    private String sourceId;
    private MicroApplicationContext microApplicationContext;

    /** Host side: set by the framework before create. */
    public void attach(String appId, String sourceId, MicroApplicationContext context) {
        this.appId = appId;
        this.sourceId = sourceId;
        this.microApplicationContext = context;
    }

    public String getAppId() {
        return appId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public abstract void create(Bundle params);

    public abstract void start();

    public abstract void restart(Bundle params);

    public abstract void stop();

    public abstract void destroy(Bundle params);
}
