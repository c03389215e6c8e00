/*
 * Scans an activity's on-screen text views for single-line text wider than its view and files each
 * hit as a defect. open starts a background HandlerThread and registers lifecycle callbacks. When
 * an activity resumes, a check is queued on that thread to run one second later. The check walks
 * the content view tree on the main thread and hands the hits back to the background thread for
 * reportDefect, which creates, reopens or reassigns defects through DefectUtils. All calls share
 * the static flag, thread, handler and activity map, which are valid only between open and close.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectBuilder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectResponse;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.TextLengthInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

public class TextLengthMonitorHelper {
    private static final String TAG = "TextLengthMonitorHelper";
    /**
     * Formatted with a TextLengthInfo hash code, so equal hashes give the same title, and
     * getDefectItem uses that title to find an existing defect.
     */
    private static final String TEXT_LENGTH_DEFECT_TITLE = "超长文案检测(%s)";
    /**
     * Gates every entry point; while it is false, handler and thread may be null, so the early
     * returns keep callers from touching them.
     */
    private static boolean opened = false;
    private static HandlerThread thread;
    private static Handler handler;
    private static final DisplayMetrics metrics;
    static {
        Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
        metrics = app.getResources().getDisplayMetrics();
    }

    /**
     * Keyed weakly by activity, so an entry disappears once its activity is collected; it marks
     * activities already queued and keeps their runnables for cancelling.
     */
    private static WeakHashMap<Activity, Runnable> map = new WeakHashMap<>();

    public static void onActivityResumed(Activity activity) {
        if (!opened) {
            return;
        }
        String className = activity.getClass().getName();
        if (className.endsWith("H5Activity")) {
            return;
        }
        // Each activity instance is queued at most once while it stays in the map; destroy cancels
        // the runnable but leaves the entry.
        if (map.containsKey(activity)) {
            return;
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // App id, class name and language are captured now, at resume, not when the check later
        // runs.
        Runnable r = new CheckTextLengthRunnable(content, WoodpeckerUtil.getTopAppId(activity), activity.getClass().getName(), WoodpeckerUtil.getAlipayLanguage());
        map.put(activity, r);
        // The check runs one second later on the background handler thread, giving the layout time
        // to settle; it has the main thread read the view tree.
        handler.postDelayed(r,1000);
    }

    public static void onActivityPaused(Activity activity) {
        if (!opened) {
            return;
        }
    }

    /**
     * Unlike onActivityResumed, it neither consults nor records the map, so each call queues
     * another check that onActivityDestory cannot cancel.
     */
    public static void checkActivity(Activity activity) {
        if (!opened) {
            return;
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Runnable r = new CheckTextLengthRunnable(content, WoodpeckerUtil.getTopAppId(activity), activity.getClass().getName(), WoodpeckerUtil.getAlipayLanguage());
        handler.postDelayed(r,1000);

    }

    /**
     * Removes a pending check that has not started yet; a check already handed to the main thread
     * still reports.
     */
    public static void onActivityDestory(Activity activity) {
        if (handler == null || !opened) {
            return;
        }

        Runnable r = map.get(activity);
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    /**
     * Repeated calls return early and create no second thread.
     */
    public static void open() {
        if (opened) {
            return;
        }
        DevLogger.debug(TAG, "TextLengthMonitor init.");
        opened = true;
        thread = new HandlerThread("woodpecker2");
        // The thread must be started before getLooper, which otherwise returns null.
        thread.start();
        handler = new Handler(thread.getLooper());
        watchMainActivity();
    }

    /**
     * Cancels queued checks for mapped activities and quits the looper. A scan already running on
     * the main thread then posts its result to a quit looper, and that report is dropped.
     * stopWatchMainActivity runs even when the monitor was not open.
     */
    public static void close() {
        DevLogger.debug(TAG, "TextLengthMonitor stop.");
        if (opened) {
            opened = false;
            if (!map.isEmpty()) {
                Collection<Runnable> values = map.values();
                for (Runnable r : values) {
                    handler.removeCallbacks(r);
                }
            }
            thread.quit();
            thread = null;
            handler = null;
        }
        stopWatchMainActivity();
    }

    public static void watchMainActivity() {
        // Unregistering first means repeated calls leave a single registration of the callbacks.
        stopWatchMainActivity();
        DevLogger.debug(WoodpeckerConstants.TAG, "startWatchMainActivity: ");
        LauncherApplicationAgent.getInstance().getApplicationContext().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static void stopWatchMainActivity() {
        DevLogger.debug(WoodpeckerConstants.TAG, "stopWatchMainActivity: ");
        LauncherApplicationAgent.getInstance().getApplicationContext().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Reacts only to activities whose class name ends in "AlipayLogin"; resume and pause of other
     * activities are only logged.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            DevLogger.debug(WoodpeckerConstants.TAG, "[lifecycle] onActivityResumed: " + activity);
            if (activity.getClass().getName().endsWith("AlipayLogin")) {
                TextLengthMonitorHelper.onActivityResumed(activity);

                // Because the callbacks unregister themselves here, only the first login resume
                // after watchMainActivity is checked.
                stopWatchMainActivity();// stop watching once the login page has been checked
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DevLogger.debug(WoodpeckerConstants.TAG, "[lifecycle] onActivityPaused: " + activity);
            if (activity.getClass().getName().endsWith("AlipayLogin")) {
                TextLengthMonitorHelper.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Walks the tree depth-first and must run on the main thread, since it reads live view state;
     * the set drops infos that TextLengthInfo's equals treats as equal.
     */
    private static HashSet<TextLengthInfo> getOverlengthWidgets(ViewGroup viewGroup) {

        HashSet<TextLengthInfo> hashSet = new HashSet<>();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);

            // recurse into containers, check text views directly
            if (childAt instanceof ViewGroup) {
                HashSet<TextLengthInfo> childWidgets = getOverlengthWidgets((ViewGroup)childAt);
                if (!childWidgets.isEmpty()) {
                    hashSet.addAll(childWidgets);
                }
            } else if (childAt instanceof TextView) {
                resolveOverlengthWidget((TextView)childAt, hashSet);
            }
        }
        return hashSet;
    }

    /**
     * Adds the view's info when the view is shown, has at most one line, sets no ellipsize and has
     * a real width smaller than its expected width. Example: realWidth 200 with expectedWidth 320
     * is reported; realWidth 0, as for an unmeasured view, returns early.
     */
    private static void resolveOverlengthWidget(TextView v, HashSet<TextLengthInfo> textInfos) {
        TextLengthInfo textInfo;

        TextLengthInfo.Builder builder = new TextLengthInfo.Builder(v);
        textInfo = builder.builder();

        // Only the checks are guarded; an exception from the builder above reaches
        // getOverlengthWidgets.
        try {
            if (textInfo == null || textInfo.realWidth <= 0) {
                return;
            }

            if (v.isShown() && v.getLineCount() <= 1 && v.getEllipsize() == null) {
                if (textInfo.realWidth < textInfo.expectedWidth) {
                    DevLogger.debug(WoodpeckerConstants.TAG, "found overlength widget: "
                            + getResourcesName(v)
                            + " width=" + textInfo.realWidth
                            + ", expected=" + textInfo.expectedWidth);
                    textInfos.add(textInfo);
                }
            }
        } catch (Exception e) {
            DevLogger.error(WoodpeckerConstants.TAG, "", e);
        }
    }

    /**
     * Carries what a check needs. The content view is held weakly, so a queued check does not keep
     * a finished activity's views alive, and run does nothing once the view is collected.
     */
    private static class CheckTextLengthRunnable implements Runnable {
        private WeakReference<ViewGroup> content;
        private String appId;
        private String activityName;
        private String language;

        public CheckTextLengthRunnable(ViewGroup content, String appId, String activityName, String language) {
            this.content = new WeakReference<>(content);
            this.appId = appId;
            this.activityName = activityName;
            this.language = language;
        }

        @Override
        public void run() {
            DevLogger.debug(WoodpeckerConstants.TAG, "init check page: " + activityName);
            final ViewGroup viewGroup = content.get();
            // Here Looper.myLooper() is the background HandlerThread's looper, because run is
            // posted through handler, so the worker handler keeps reportDefect off the main
            // thread.
            if (viewGroup != null) {
                // The widgets are measured on the main thread, and filed back on this thread.
                final Handler worker = new Handler(Looper.myLooper());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final Set<TextLengthInfo> overlengthWidgets = getOverlengthWidgets(viewGroup);
                        DevLogger.debug(WoodpeckerConstants.TAG, "detected " + overlengthWidgets.size() + " overlength widgets.");
                        worker.post(new Runnable() {
                            @Override
                            public void run() {
                                reportDefect(overlengthWidgets, appId, activityName);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Creates or updates a defect for each overlength text widget.
     *
     * @param textLengthInfos detected overlength widgets
     */
    public static void reportDefect(Set<TextLengthInfo> textLengthInfos, String appId, String activityName) {
        // Handles each widget on its own. A widget whose module has no owner role is skipped. Only
        // InterruptedException and ExecutionException are caught per widget, so any other
        // exception ends the whole loop.
        for (TextLengthInfo textLengthInfo : textLengthInfos) {

            try {
                String defectTitle = String.format(TEXT_LENGTH_DEFECT_TITLE, textLengthInfo.hashCode());
                DefectResponse.DefectItem defectItem = DefectUtils.getDefectItem(defectTitle);
                // Zero means no role was found for that slot.
                int assignerWorkNo = 0;
                int testerWorkNo = 0;
                String bundleName = DefectUtils.getBundleName(appId);
                List<DefectResponse.ModuleRole> moduleRoles = DefectUtils.getModuleRoles(bundleName);
                if (!ListUtil.isEmpty(moduleRoles)) {
                    for (DefectResponse.ModuleRole role : moduleRoles) {
                        // The OWER_ROLE member supplies the assigner and the TEST_ROLE member the
                        // tester; the loop stops once both are non-zero.
                        if (role.getRoleId() == DefectResponse.ModuleRole.OWER_ROLE) {
                            assignerWorkNo = role.getWorkNo();
                        }
                        if (role.getRoleId() == DefectResponse.ModuleRole.TEST_ROLE) {
                            testerWorkNo = role.getWorkNo();
                        }
                        if (assignerWorkNo != 0 && testerWorkNo != 0) {
                            break;
                        }
                    }

                }

                // Example: an owner 1001 with no tester gives assigner 1001 and tester 1001; roles
                // with only a tester skip the widget.
                if (assignerWorkNo == 0) {// no assigner found, skip
                    continue;
                }
                if (testerWorkNo == 0) {// fall back to the assigner as tester
                    testerWorkNo = assignerWorkNo;
                }

                // No defect with this title exists yet, so a new one is created with the gathered
                // roles.
                if (defectItem == null) {
                    @NonNull String query = getCreateMapString(
                        defectTitle, appId, activityName, textLengthInfo, assignerWorkNo, testerWorkNo, bundleName);
                    DefectUtils.createDefect(query);
                } else {
                    // An existing defect is touched only when the running app's simple version is
                    // newer than the version the defect was created in; an equal or older version
                    // leaves it unchanged.
                    int versionCompare = DefectUtils.compareVersion(WoodpeckerUtil.getSimpleVersionName(), defectItem.getCreateReleaseVersion());
                    if (versionCompare > 0) {
                        switch (defectItem.getStatusId()) {
                            case DefectResponse.FIXED:
                            case DefectResponse.CLOSED: {
                                // fixed or closed: move the defect to REOPEN
                                String queryMap = DefectUtils.getUpdateMapString(defectItem.getDefectId(), DefectResponse.REOPEN);
                                String api = "https://tracker.example/api/rest?apiCode=defect.updateStatus&appKey=YOUR_APP_KEY" + queryMap;
                                DefectUtils.defectApi(api);
                                break;
                            }
                            default: {
                                // reassign defects still held by the default work number
                                if (defectItem.getAssignerWorkNo() == DefectBuilder.DEFAULT_NO || defectItem.getTesterWorkNo() == DefectBuilder.DEFAULT_NO) {
                                    // Both assigner and tester are sent, even if only one of them
                                    // held the default number.
                                    String queryMap = DefectUtils.getUpdateAssignerOrTesterMapString(
                                        defectItem.getDefectId(), assignerWorkNo, testerWorkNo);
                                    String api = "https://tracker.example/api/rest?apiCode=defect.updateAssignerOrTester&appKey=YOUR_APP_KEY" + queryMap;
                                    DefectUtils.defectApi(api);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the defect body as twelve lines joined by "<br/>", some wrapped in <b> tags, and
     * returns DefectUtils' query string for createDefect. The release version sent is the full
     * version name, while reportDefect compares the simple version name.
     */
    @NonNull
    private static String getCreateMapString(String defectTitle, String appId, String activityName, TextLengthInfo textInfo, int assignerWorkNo, int testerWorkNo, String bundleName) {
        String releaseVersion = WoodpeckerUtil.getVersionName();

        String appIdStr = "appId = " + appId;
        String bundleNameStr = "<b>bundleName = " + bundleName + "</b>";
        String activityNameStr = "<b>activityName = " + activityName + "</b>" ;
        String viewWidgetStr = "<b>clickableComponent = "+ textInfo.resourceName+"</b>";
        String classStr = "clazz = " + textInfo.clazz;

        String realWidthStr = "realWidth = " + textInfo.realWidth;
        String expectedWidthStr = "expectedWidth = " + textInfo.expectedWidth;

        String boundsStr = "屏幕绝对坐标 bounds = " + textInfo.bounds;
        String textStr = "text = " + textInfo.text;
        String appVersion = "appVersion = " + releaseVersion;
        String defectReasonInfo = "缺陷说明 = Textview文案信息过长，可能显示不全，可以设置Ellipsize";
        String controlPosition = "控件定位 = bundleName定位模块，activityName定位页面，clickableComponent定位控件";
        // The list order fixes the order of lines in the defect body.
        ArrayList<String> list = new ArrayList<>();
        list.add(appIdStr);
        list.add(bundleNameStr);
        list.add(activityNameStr);
        list.add(viewWidgetStr);
        list.add(classStr);
        list.add(realWidthStr);
        list.add(expectedWidthStr);
        list.add(boundsStr);
        list.add(textStr);
        list.add(appVersion);
        list.add(defectReasonInfo);
        list.add(controlPosition);

        Map<String, String> map = DefectUtils.buildDefect(
            defectTitle, assignerWorkNo, testerWorkNo,
            releaseVersion, TextUtils.join("<br/>", list));

        return DefectUtils.getQuery(map);
    }

    /**
     * Returns null when the view's id has no resource entry, for example a view without an id, so
     * the debug log prints "null".
     */
    public static String getResourcesName(View view) {
        String resourcesName = null;
        try {
            resourcesName = view.getResources().getResourceName(view.getId());
        } catch (Resources.NotFoundException e) {
            // view has no resource id
        }
        return resourcesName;
    }

}
