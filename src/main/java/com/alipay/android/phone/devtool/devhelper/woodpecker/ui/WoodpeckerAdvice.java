/*
 * Routes aspect join points for the base activity classes and app startup to the woodpecker
 * monitoring helpers, matching each join point by its exact signature string. onExecutionBefore
 * runs ahead of a lifecycle method body and marks FPS sampling points or tears down per-activity
 * helpers. onExecutionAfter runs once the body has finished and passes the event to the static
 * helpers and to each registered ActivityMonitor. onExecutionAround feeds startup timing and click
 * monitoring, while call join points carry no behavior.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.ActivityMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.AccessibilityCheckMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ClickableAreaMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.FPSMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.StartupPerformanceHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.TextLengthMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ViewClickMonitorHelper;
import com.alipay.mobile.aspect.Advice;

import java.util.ArrayList;
import java.util.List;

public class WoodpeckerAdvice implements Advice {
    private static final String TAG = "WoodpeckerAdvice";
    /**
     * Monitors get created, paused, resumed and destroyed events in registration order; the list
     * is a plain ArrayList, so adding one while a dispatch loop is iterating it throws
     * ConcurrentModificationException.
     */
    private List<ActivityMonitor> activityMonitors = new ArrayList<ActivityMonitor>();


    public void addActivityMonitor(ActivityMonitor activityMonitor){
        activityMonitors.add(activityMonitor);
    }
    /**
     * The call join points (onCallAfter, onCallAround, onCallBefore) are left empty; only
     * execution join points drive monitoring.
     */
    @Override
    public void onCallAfter(String pointCut, Object targetPoint, Object[] args) {

    }

    @Override
    public Pair<Boolean, Object> onCallAround(String pointCut, Object targetPoint, Object[] args) {
        return null;
    }

    @Override
    public void onCallBefore(String pointCut, Object targetPoint, Object[] args) {

    }

    @Override
    public void onExecutionAfter(String pointCut, Object thisPoint, Object[] args) {
        // Both the BaseActivity and the BaseFragmentActivity signature are accepted for each
        // lifecycle event, so activities built on either are covered; a signature that differs in
        // any character matches nothing.
        if("void com.alipay.mobile.framework.app.ui.BaseActivity.onCreate(Bundle)".equals(pointCut)
        ||"void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onCreate(Bundle)".equals(pointCut)){
            for(ActivityMonitor activityMonitor:activityMonitors){
                // Runs after the activity's own onCreate body; args[0] is the saved-state Bundle
                // passed to onCreate, which Android passes as null on a first launch.
                activityMonitor.onActivityCreated((Activity)thisPoint,(Bundle)args[0]);
            }
        }else if("void com.alipay.mobile.framework.app.ui.BaseActivity.onPause()".equals(pointCut)
        ||"void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onPause()".equals(pointCut)){
            // On pause the helpers run in a fixed order: clickable-area and text-length first,
            // then the activity monitors, then the accessibility check last.
            ClickableAreaMonitorHelper.onActivityPaused((Activity) thisPoint);
            TextLengthMonitorHelper.onActivityPaused((Activity) thisPoint);
            for(ActivityMonitor activityMonitor:activityMonitors){
                activityMonitor.onActivityPaused((Activity) thisPoint);
            }
            AccessibilityCheckMonitorHelper.onActivityPaused((Activity)thisPoint);
        } else if("void com.alipay.mobile.framework.app.ui.BaseActivity.onResume()".equals(pointCut)
            ||"void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onResume()".equals(pointCut)){
            ClickableAreaMonitorHelper.onActivityResumed((Activity) thisPoint);
            TextLengthMonitorHelper.onActivityResumed((Activity) thisPoint);
            for(ActivityMonitor activityMonitor:activityMonitors){
                activityMonitor.onActivityResumed((Activity) thisPoint);
            }
            // Runs after the activity monitors have seen the resume.
            AccessibilityCheckMonitorHelper.onActivityResumed((Activity)thisPoint);
        } else if("void com.alipay.mobile.framework.app.ui.BaseActivity.onDestroy()".equals(pointCut)
            ||"void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onDestroy()".equals(pointCut)) {
            // Destroy reaches the monitors only here, after the body has run; the static helpers
            // were already told in onExecutionBefore, before it ran.
            for(ActivityMonitor activityMonitor:activityMonitors){
                activityMonitor.onActivityDestroyed((Activity) thisPoint);
            }
        }
    }

    @Override
    public Pair<Boolean, Object> onExecutionAround(String pointCut, Object thisPoint, Object[] args) {
        // Matched case-insensitively, unlike the lifecycle pointcuts; args[1] is the second String
        // parameter of startApp and is used as the app id whose startup is timed.
        if ("void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)".equalsIgnoreCase(pointCut)) {
            String targetAppId = (String) args[1];
            StartupPerformanceHelper.onStartApp(targetAppId);
        }
        //哪个页面获得焦点
        else if ("void com.alipay.mobile.framework.app.ui.BaseActivity.onWindowFocusChanged(boolean)".equalsIgnoreCase(pointCut)
                ||"void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onWindowFocusChanged(boolean)".equalsIgnoreCase(pointCut)) {
            // Unboxes the focus flag, so a null args[0] would throw NullPointerException; startup
            // timing and click monitoring both get the same activity and flag.
            boolean focus = (boolean) args[0];
            StartupPerformanceHelper.onAppWindowFocusChanged(thisPoint, focus);
            ViewClickMonitorHelper.clickMonitorFocusChanged(((Activity)thisPoint),focus);
        }
        return null;
    }


    @Override
    public void onExecutionBefore(String pointCut, Object thisPoint, Object[] args) {
        // Evaluated before any pointcut check, so thisPoint must be non-null for every join point
        // this advice receives.
        String activityName = thisPoint.getClass().getName();
        if ("void com.alipay.mobile.framework.app.ui.BaseActivity.onDestroy()".equals(pointCut)
            || "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onDestroy()".equals(pointCut)) {
            ClickableAreaMonitorHelper.onActivityDestory((Activity) thisPoint);
            TextLengthMonitorHelper.onActivityDestory((Activity) thisPoint);
            AccessibilityCheckMonitorHelper.onActivityDestory((Activity)thisPoint);
        } else if ("void com.alipay.mobile.framework.app.ui.BaseActivity.onCreate(Bundle)".equals(pointCut)
            || "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onCreate(Bundle)".equals(pointCut)) {
            // Tags the FPS sample with the activity's class name plus a phase suffix and the
            // current wall-clock time, e.g. a class named MainActivity gives
            // "MainActivity#launch", before the onCreate body runs.
            FPSMonitorHelper.setActivityInfo(activityName + "#launch", System.currentTimeMillis());
            FPSMonitorHelper.start();
        } else if ("void com.alipay.mobile.framework.app.ui.BaseActivity.onPause()".equals(pointCut)
            || "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onPause()".equals(pointCut)) {
            // Same tagging with the "#onPause" suffix, followed by another start() call, as for
            // launch.
            FPSMonitorHelper.setActivityInfo(activityName + "#onPause", System.currentTimeMillis());
            FPSMonitorHelper.start();
        }
    }
}
