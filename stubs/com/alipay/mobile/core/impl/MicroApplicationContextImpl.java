// Stand-in for the host framework's MicroApplicationContext implementation: keeps registered
// services and apps, starts apps by id (running the startApp pointcut advice), follows the top
// activity through the activity lifecycle and shows Toast/Alert on it.
package com.alipay.mobile.core.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.app.MicroApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContextImpl implements MicroApplicationContext {
    private static final String TAG = "MicroAppContext";

    public static final String POINTCUT_START_APP =
            "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)";
    /** Intent extra naming the app an activity was started for. */
    public static final String EXTRA_APP_ID = "com.alipay.mobile.framework.appId";

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
    private final Map<String, ApplicationDescription> descriptions = new HashMap<String, ApplicationDescription>();
    /** Running apps, the top one last. */
    private final List<MicroApplication> runningApps = new ArrayList<MicroApplication>();
    /** Live activities, the top one last. */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }
    };

    public MicroApplicationContextImpl(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(lifecycle);
    }

    /** Host side: stops following the activity lifecycle (the host is being replaced). */
    public void shutdown() {
        application.unregisterActivityLifecycleCallbacks(lifecycle);
    }

    // ---------------------------------------------------------------- services

    @SuppressWarnings("unchecked")
    @Override
    public <T> T findServiceByInterface(String interfaceName) {
        return interfaceName == null ? null : (T) services.get(interfaceName);
    }

    @Override
    public void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    // ---------------------------------------------------------------- activities

    private synchronized void moveToTop(Activity activity) {
        remove(activity);
        activities.add(new WeakReference<Activity>(activity));
    }

    private synchronized void remove(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity kept = activities.get(i).get();
            if (kept == null || kept == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public synchronized WeakReference<Activity> getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() != null) {
                return activities.get(i);
            }
        }
        return new WeakReference<Activity>(null);
    }

    // ---------------------------------------------------------------- apps

    /** Host side: makes an app startable by its app id. */
    public synchronized void registerApplication(ApplicationDescription description) {
        descriptions.put(description.getAppId(), description);
    }

    /** The running app with the app id, or null. */
    public synchronized MicroApplication findAppById(String appId) {
        for (MicroApplication app : runningApps) {
            if (app.getAppId() != null && app.getAppId().equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /** Called by an app when it is destroyed. */
    public synchronized void onAppDestroyed(MicroApplication app) {
        runningApps.remove(app);
    }

    @Override
    public synchronized ActivityApplication getTopApplication() {
        for (int i = runningApps.size() - 1; i >= 0; i--) {
            if (runningApps.get(i) instanceof ActivityApplication) {
                return (ActivityApplication) runningApps.get(i);
            }
        }
        return null;
    }

    @Override
    public synchronized MicroApplication findTopRunningApp() {
        return runningApps.isEmpty() ? null : runningApps.get(runningApps.size() - 1);
    }

    @Override
    public void startApp(String sourceAppId, String targetAppId, Bundle params) {
        FrameworkPointCutManager pointCuts = FrameworkPointCutManager.getInstance();
        Object[] args = new Object[]{sourceAppId, targetAppId, params};
        Pair<Boolean, Object> around = pointCuts.around(POINTCUT_START_APP, this, args);
        if (around != null) {
            return;
        }
        pointCuts.before(POINTCUT_START_APP, this, args);
        doStartApp(sourceAppId, targetAppId, params);
        pointCuts.after(POINTCUT_START_APP, this, args);
    }

    private void doStartApp(String sourceAppId, String targetAppId, Bundle params) {
        MicroApplication app;
        ApplicationDescription description;
        synchronized (this) {
            app = findAppById(targetAppId);
            if (app != null) {
                runningApps.remove(app);
                runningApps.add(app);
            }
            description = descriptions.get(targetAppId);
        }
        if (app != null) {
            app.restart(params);
            return;
        }
        if (description == null) {
            Log.w(TAG, "startApp: no app registered for appId " + targetAppId);
            return;
        }
        try {
            app = (MicroApplication) Class.forName(description.getClassName()).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "startApp: cannot create " + description.getClassName(), e);
            return;
        }
        app.attach(targetAppId, sourceAppId, this);
        synchronized (this) {
            runningApps.add(app);
        }
        app.create(params);
        app.start();
    }

    @Override
    public void startActivity(MicroApplication app, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (app != null) {
            intent.putExtra(EXTRA_APP_ID, app.getAppId());
        }
        application.startActivity(intent);
    }

    // ---------------------------------------------------------------- UI

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    @Override
    public void Toast(final String msg, final int duration) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Activity top = getTopActivity().get();
                Context context = top != null ? top : application;
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    @Override
    public void Alert(final String title, final String msg, final String positive,
                      final DialogInterface.OnClickListener positiveListener, final String negative,
                      final DialogInterface.OnClickListener negativeListener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Activity top = getTopActivity().get();
                if (top == null || top.isFinishing()) {
                    Log.w(TAG, "Alert: no top activity for " + msg);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(top).setMessage(msg);
                if (title != null) {
                    builder.setTitle(title);
                }
                if (positive != null) {
                    builder.setPositiveButton(positive, positiveListener);
                }
                if (negative != null) {
                    builder.setNegativeButton(negative, negativeListener);
                }
                builder.show();
            }
        });
    }
}
