/*
 * Registers one process-wide listener for activity lifecycle callbacks and rebroadcasts create,
 * resume and destroy through EventsManager as weak references to the activity. It also keeps
 * per-activity bookkeeping keyed by ActivityKey. start and stop hop to the main thread before
 * touching the application's callback list. The resume map remembers which activities have resumed
 * at least once, so onActivityFirstResumed runs only on the first resume of each key, and destroy
 * clears that entry.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.phone.devtool.devhelper.woodpecker.WoodpeckerLauncher;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Activity 生命周期监控
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    private static ActivityMonitor instance;

    /**
     * Holds a key for every activity that has resumed and not yet been destroyed; the value is
     * always true, and only presence matters.
     */
    protected HashMap<ActivityKey, Boolean> activityResumeMap = new HashMap<>();
    /**
     * Data attached to an activity through putActivityData and read back by getActivityData, each
     * time using a freshly built key.
     */
    protected HashMap<ActivityKey,Object> activityDatas = new HashMap<>();

    private Handler uiHandler;

    /**
     * 单例化
     */
    public static synchronized ActivityMonitor getInstance() {
        if (instance == null) {
            instance = new ActivityMonitor();
        }
        return instance;
    }

    /**
     * 全局应用监控控制
     */
    public void start(){
        uiHandler.post(new Runnable(){
            @Override
            public void run() {
                Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
                // Unregistering first means calling start more than once does not add this
                // callback twice.
                app.unregisterActivityLifecycleCallbacks(ActivityMonitor.this);
                app.registerActivityLifecycleCallbacks(ActivityMonitor.this);
            }
        });
    }

    public void stop(){
        uiHandler.post(new Runnable(){
            @Override
            public void run() {
                Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
                app.unregisterActivityLifecycleCallbacks(ActivityMonitor.this);
            }
        });
    }

    private ActivityMonitor() {
        // Bound to the main looper, so start and stop change registrations on the UI thread
        // whatever thread calls them.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 全局activity实例化通知
     * @param activity
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Listeners get a WeakReference, so holding the event does not keep the activity
        // reachable.
        EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_CREATE, new WeakReference<>(activity));
        WoodpeckerLauncher.getInstance().onActivityCreated();
    }

    /**
     * 全局activity 启动后通知
     * @param activity
     */
    @Override
    public void onActivityStarted(final Activity activity) {
    }

    /**
     * 加入activity首次resume事件
     * @param activity
     */
    public void onActivityFirstResumed(Activity activity) {

    }

    /**
     * 监听activity的resume事件。
     * @param activity
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME, EventsThreadMode.ui, new WeakReference<>(activity));
        ActivityKey ak = ActivityKey.fromActivity(activity);
        // Only the first resume of a key triggers onActivityFirstResumed; resumes after a pause
        // find the key already present.
        if (!activityResumeMap.containsKey(ak)) {
            onActivityFirstResumed(activity);
            activityResumeMap.put(ak, true);
        }
    }

    protected void putActivityData(Activity act,Object data){
        activityDatas.put(ActivityKey.fromActivity(act),data);
    }

    public Object getActivityData(Activity act){
        return activityDatas.get(ActivityKey.fromActivity(act));
    }

    /**
     * paused 通知，不用关心。
     * @param activity
     */
    @Override
    public void onActivityPaused(final Activity activity) {
    }

    /**
     * stoped事件通知。
     * @param activity
     */
    @Override
    public void onActivityStopped(final Activity activity) {
    }

    /**
     * 保持实例事件通知。
     * @param activity
     */
    @Override
    public void onActivitySaveInstanceState(final Activity activity, Bundle outState) {
    }

    /**
     * activity销毁事件通知。
     * @param activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_DESTROY, new WeakReference<>(activity));

        ActivityKey ak = ActivityKey.fromActivity(activity);
        // Removing the key lets a later activity that yields the same class name and hash string
        // count as a first resume again.
        activityResumeMap.remove(ak);
    }
}
