// Stand-in helper for the host framework's base activities: runs the advice registered for the
// base activity's lifecycle pointcuts and finds the app an activity was started for.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.core.impl.MicroApplicationContextImpl;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.MicroApplication;

final class ActivityPointCuts {
    private ActivityPointCuts() {
    }

    /** E.g. "void com.alipay.mobile.framework.app.ui.BaseActivity.onCreate(Bundle)". */
    static String of(Class<?> base, String method) {
        return "void " + base.getName() + "." + method;
    }

    static void before(String pointCut, Activity activity, Object... args) {
        FrameworkPointCutManager.getInstance().before(pointCut, activity, args);
    }

    static void after(String pointCut, Activity activity, Object... args) {
        FrameworkPointCutManager.getInstance().after(pointCut, activity, args);
    }

    /** True when an advice took the call over, so the original body must not run. */
    static boolean around(String pointCut, Activity activity, Object... args) {
        return FrameworkPointCutManager.getInstance().around(pointCut, activity, args) != null;
    }

    static ActivityApplication applicationOf(Activity activity) {
        Intent intent = activity.getIntent();
        String appId = intent == null ? null : intent.getStringExtra(MicroApplicationContextImpl.EXTRA_APP_ID);
        LauncherApplicationAgent agent = LauncherApplicationAgent.getInstance();
        if (appId == null || agent == null) {
            return null;
        }
        MicroApplicationContext context = agent.getMicroApplicationContext();
        if (context instanceof MicroApplicationContextImpl) {
            MicroApplication app = ((MicroApplicationContextImpl) context).findAppById(appId);
            if (app instanceof ActivityApplication) {
                return (ActivityApplication) app;
            }
        }
        return null;
    }
}
