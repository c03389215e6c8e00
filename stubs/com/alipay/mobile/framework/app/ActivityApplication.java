// Stand-in for the host framework's ActivityApplication: an app made of activities. The
// framework calls create/start (first start), restart (started again while running) and
// destroy; they run the protected callbacks the app overrides.
package com.alipay.mobile.framework.app;

import android.os.Bundle;

import com.alipay.mobile.core.impl.MicroApplicationContextImpl;

public abstract class ActivityApplication extends MicroApplication {
    private boolean started;
    private boolean destroyed;

    protected abstract void onCreate(Bundle params);

    protected abstract void onStart();

    protected abstract void onRestart(Bundle params);

    protected abstract void onStop();

    protected abstract void onDestroy(Bundle params);

    public abstract String getEntryClassName();

    @Override
    public final void create(Bundle params) {
        onCreate(params);
    }

    @Override
    public final void start() {
        started = true;
        onStart();
    }

    @Override
    public final void restart(Bundle params) {
        started = true;
        onRestart(params);
    }

    @Override
    public final void stop() {
        if (started) {
            started = false;
            onStop();
        }
    }

    /** Stops the app if started, destroys it and removes it from the running apps. */
    @Override
    public final void destroy(Bundle params) {
        if (destroyed) {
            return;
        }
        destroyed = true;
        stop();
        onDestroy(params);
        if (getMicroApplicationContext() instanceof MicroApplicationContextImpl) {
            ((MicroApplicationContextImpl) getMicroApplicationContext()).onAppDestroyed(this);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
