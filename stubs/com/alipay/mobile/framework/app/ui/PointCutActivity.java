// Stand-in helper for the host framework's base activities (BaseActivity, BaseFragmentActivity):
// a plain Activity whose onCreate/onResume/onPause/onDestroy run the advice registered for the
// base class's pointcuts before and after, and whose onWindowFocusChanged runs the around advice.
// Knows the app it was started for (MicroApplicationContext.startActivity).
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ActivityApplication;

abstract class PointCutActivity extends Activity {
    private final String onCreate;
    private final String onResume;
    private final String onPause;
    private final String onDestroy;
    private final String onFocus;

    /** base: the host class whose pointcuts this activity runs. */
    PointCutActivity(Class<?> base) {
        onCreate = ActivityPointCuts.of(base, "onCreate(Bundle)");
        onResume = ActivityPointCuts.of(base, "onResume()");
        onPause = ActivityPointCuts.of(base, "onPause()");
        onDestroy = ActivityPointCuts.of(base, "onDestroy()");
        onFocus = ActivityPointCuts.of(base, "onWindowFocusChanged(boolean)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityPointCuts.before(onCreate, this, savedInstanceState);
        super.onCreate(savedInstanceState);
        ActivityPointCuts.after(onCreate, this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        ActivityPointCuts.before(onResume, this);
        super.onResume();
        ActivityPointCuts.after(onResume, this);
    }

    @Override
    protected void onPause() {
        ActivityPointCuts.before(onPause, this);
        super.onPause();
        ActivityPointCuts.after(onPause, this);
    }

    @Override
    protected void onDestroy() {
        ActivityPointCuts.before(onDestroy, this);
        super.onDestroy();
        ActivityPointCuts.after(onDestroy, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!ActivityPointCuts.around(onFocus, this, hasFocus)) {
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
