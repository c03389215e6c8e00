// Stand-in for the host framework's BaseActivity: a plain Activity whose onCreate/onResume/onPause/
// onDestroy run the registered advice before and after, and whose onWindowFocusChanged runs the
// around advice. Knows the app it was started for (MicroApplicationContext.startActivity).
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ActivityApplication;

public class BaseActivity extends Activity {
    private static final String ON_CREATE = ActivityPointCuts.of(BaseActivity.class, "onCreate(Bundle)");
    private static final String ON_RESUME = ActivityPointCuts.of(BaseActivity.class, "onResume()");
    private static final String ON_PAUSE = ActivityPointCuts.of(BaseActivity.class, "onPause()");
    private static final String ON_DESTROY = ActivityPointCuts.of(BaseActivity.class, "onDestroy()");
    private static final String ON_FOCUS = ActivityPointCuts.of(BaseActivity.class, "onWindowFocusChanged(boolean)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityPointCuts.before(ON_CREATE, this, savedInstanceState);
        super.onCreate(savedInstanceState);
        ActivityPointCuts.after(ON_CREATE, this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        ActivityPointCuts.before(ON_RESUME, this);
        super.onResume();
        ActivityPointCuts.after(ON_RESUME, this);
    }

    @Override
    protected void onPause() {
        ActivityPointCuts.before(ON_PAUSE, this);
        super.onPause();
        ActivityPointCuts.after(ON_PAUSE, this);
    }

    @Override
    protected void onDestroy() {
        ActivityPointCuts.before(ON_DESTROY, this);
        super.onDestroy();
        ActivityPointCuts.after(ON_DESTROY, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!ActivityPointCuts.around(ON_FOCUS, this, hasFocus)) {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /** The app this activity was started for, or null (e.g. the host's own screen). */
    public ActivityApplication getActivityApplication() {
        return ActivityPointCuts.applicationOf(this);
    }

    public String getAppTrackId() {
        ActivityApplication app = getActivityApplication();
        return app == null ? null : app.getAppId();
    }

    public void toast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }
}
