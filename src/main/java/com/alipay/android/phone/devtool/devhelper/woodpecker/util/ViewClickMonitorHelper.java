/*
 * Links a click on a view to the spm log line written close to it in time, and files the pair as a
 * defect. open sets a flag and registers activity lifecycle callbacks. When an activity whose
 * class name ends with the checked suffix resumes, those callbacks install a log appender listener
 * and, if open, run hook. hook walks each root view from RootsOracle and wraps click, long-click
 * and list item listeners in proxies that call back into this class before the app's own listener.
 * Each callback stores the view in lastClickView and each spm log stores lastSpm; whichever
 * arrives second compares the two times and calls reportBindElement when they are close enough.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectResponse;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.SourceDocument;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.ViewElement;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.model.RootsOracle;
import com.alipay.mobile.common.logging.api.LogAppenderistener;
import com.alipay.mobile.common.logging.api.LogEvent;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ViewClickMonitorHelper {
    private static final String TAG = "ViewClickMonitorHelper";
    /**
     * Its one placeholder gets the hash of the resource id and spm joined by "|", so a given pair
     * always yields the same title, and reportBindElement can find an earlier filing by it. Two
     * different pairs with the same 32-bit hash share a title, and only the first of them is
     * filed.
     */
    public static final String SPM_BIND_DEFECT_TITLE = "SPM埋点绑定(%s)";

    /**
     * Set by open and cleared by close. The resume and focus-change callbacks only hook views
     * while it is true; the log listener and proxies already placed on views do not check it.
     */
    private static boolean opened = false;

    /**
     * Latest spm log seen by the log listener, with the time it arrived. Each new spm log replaces
     * it, and nothing in this class clears it, so a click up to a second after the last log can
     * still pair with it.
     */
    private static SpmElement lastSpm;
    /**
     * Latest view reported by any of the five proxy callbacks. Any activity being destroyed clears
     * it, not only the one the view came from.
     */
    private static ViewElement lastClickView;


    /**
     * Pairs an spm value with the wall-clock time taken in its constructor; that time is what the
     * click callbacks compare against.
     */
    private static class SpmElement {
        public long createTime;
        public String spm;

        public SpmElement(String spm) {
            this.spm = spm;
            this.createTime = System.currentTimeMillis();
        }
    }


    /**
     * Files the pair as the UI scans file their findings: a defect in the tracker, titled by the
     * element and the spm (so a pair already filed is left alone), assigned to the owner and
     * tester of the module of the app whose page was clicked, with the element's attributes in
     * the description. Page and element are read here; the tracker calls run in the background.
     */
    private static void reportBindElement(ViewElement element, final String spm) {
        final String resourceId = element.getResourceId();
        // Like the scans, only a view with an id can be found again from the report.
        if (StringUtils.isBlank(resourceId) || StringUtils.isBlank(spm)) {
            return;
        }
        DevLogger.debug(TAG, "准备上报view : " + resourceId + " spm = " + spm);
        // Page data is read on the calling thread before the background task starts. A null
        // activity leaves activityName empty and is passed to getTopAppId as it is.
        final Activity activity = WoodpeckerUtil.getTopActivity();
        final String appId = WoodpeckerUtil.getTopAppId(activity);
        final String activityName = activity == null ? "" : activity.getClass().getName();
        // The attributes go into an HTML description, so each "\r\n" becomes <br/>; a lone "\n" is
        // left unchanged.
        final String attributes = element.toString().trim().replace("\r\n", "<br/>");
        ThreadUtil.runInBgThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: resource id "btn_ok" and spm "a1.b2" put the hashCode of
                    // "btn_ok|a1.b2" into the title. A non-null lookup result below means a defect
                    // with this title already exists, and the task ends.
                    String title = String.format(SPM_BIND_DEFECT_TITLE, (resourceId + "|" + spm).hashCode());
                    if (DefectUtils.getDefectItem(title) != null) {
                        return;
                    }
                    String bundleName = DefectUtils.getBundleName(appId);
                    int assignerWorkNo = 0;
                    int testerWorkNo = 0;
                    // Takes the first owner and the first tester listed for the module. Zero
                    // stands for "not found", so a role whose work number is 0 counts as missing,
                    // and a later role of the same kind can still fill it.
                    for (DefectResponse.ModuleRole role : DefectUtils.getModuleRoles(bundleName)) {
                        if (role.getRoleId() == DefectResponse.ModuleRole.OWER_ROLE && assignerWorkNo == 0) {
                            assignerWorkNo = role.getWorkNo();
                        }
                        if (role.getRoleId() == DefectResponse.ModuleRole.TEST_ROLE && testerWorkNo == 0) {
                            testerWorkNo = role.getWorkNo();
                        }
                    }
                    // Without an owner there is nobody to assign, so the pair is not filed.
                    // Without a tester, the owner takes that role too.
                    if (assignerWorkNo == 0) {
                        return;
                    }
                    if (testerWorkNo == 0) {
                        testerWorkNo = assignerWorkNo;
                    }
                    String version = WoodpeckerUtil.getVersionName();
                    // The description says this spm log was printed when the control was clicked.
                    // It locates the control by module (bundleName), page (activityName) and
                    // resource id, followed by the element's raw attributes and the app version.
                    String detail = "appId = " + appId + "<br/><b>bundleName = " + bundleName + "</b><br/><b>activityName = "
                            + activityName + "</b><br/><b>clickableComponent = " + resourceId + "</b><br/><b>spm = " + spm
                            + "</b><br/>" + attributes + "<br/>appVersion = " + version
                            + "<br/>说明 = 点击该控件时打出了这条SPM埋点日志<br/>控件定位 = bundleName定位模块，activityName定位页面，clickableComponent定位控件";
                    // Only InterruptedException and ExecutionException are caught here; either one
                    // is printed and ends the task without filing.
                    DefectUtils.createDefect(DefectUtils.getQuery(
                            DefectUtils.buildDefect(title, assignerWorkNo, testerWorkNo, version, detail)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The resume callback installs this on the log context, and close removes it. Each appended
     * log message is split on commas. When SpmUtils accepts the fields as an spm log, the
     * sixteenth field is kept as the spm and paired with the last click, if that click came less
     * than 500 ms earlier.
     */
    private static final LogAppenderistener logAppenderListener = new LogAppenderistener() {
        @Override
        public final void onLogAppend(LogEvent logEvent) {
            String[] infoArray = logEvent.getMessage().split(",");
            boolean isSpmLog = SpmUtils.isSpmLog(infoArray);
            // The arrival time of the log is what gets compared, not any time written inside the
            // log.
            long logTime = System.currentTimeMillis();

            if (isSpmLog) {
                // Replaced on every spm log even when no click is waiting, so a click in the next
                // 1000 ms can still be paired from the proxy side.
                lastSpm = new SpmElement(infoArray[15]);

                //绑定SPM 和 viewclick's elementid
                if (lastClickView != null && Math.abs(logTime - lastClickView.getCreateTime()) < 500){
                    reportBindElement(lastClickView, lastSpm.spm);
                }
            }
        }
    };

    /**
     * Only resume and destroy do any work; the other lifecycle events are ignored.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            DevLogger.debug(WoodpeckerConstants.TAG, "[lifecycle] onActivityResumed: " + activity);
            // Every resume passes through here while watching. Only an activity whose class name
            // ends with this suffix installs the log listener and, when open, hooks the views.
            if (activity.getClass().getName().endsWith("AlipayLogin")) {
                //------------------add spm log appender------------------

                LoggerFactory.getLogContext().setLogAppenderistener(logAppenderListener);

                // Hooks the views on screen once, then unregisters these callbacks, so later
                // resumes no longer reach this code until watchMainActivity runs again. Views
                // shown later are picked up through clickMonitorFocusChanged. When not open, the
                // callbacks stay registered and the listener is set again on every matching
                // resume.
                if (opened) {
                    hook();
                    stopWatchMainActivity();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DevLogger.debug(WoodpeckerConstants.TAG, "[lifecycle] onActivityPaused: " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clearing this keeps a click on a page that is gone from pairing with a later spm
            // log.
            lastClickView = null;
        }
    };

    /**
     * Unregistering first keeps the same callbacks object from being in the application's list
     * twice, which would deliver each lifecycle event to it twice.
     */
    public static void watchMainActivity() {
        stopWatchMainActivity();

        DevLogger.debug(WoodpeckerConstants.TAG, "startWatchMainActivity: ");
        LauncherApplicationAgent.getInstance().getApplicationContext().registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * Unregistering callbacks that are not registered has no effect, so this can be called at any
     * time.
     */
    public static void stopWatchMainActivity() {
        DevLogger.debug(WoodpeckerConstants.TAG, "stopWatchMainActivity: ");
        LauncherApplicationAgent.getInstance().getApplicationContext().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Calling open again while already open does nothing. The flag is set before the callbacks are
     * registered, so the first matching resume already sees it as open.
     */
    public static void open() {
        if (!opened) {
            DevLogger.debug(TAG, "init.");

            opened = true;

            // 注册activity生命周期，再主界面启动之后，才开始hook
            watchMainActivity();
        }
    }

    /**
     * Clears the flag, stops watching and drops the log listener by setting it to null. Proxies
     * already wrapped around view listeners stay in place and keep writing clicks into
     * lastClickView.
     */
    public static void close() {
        DevLogger.debug(TAG, "stop.");
        if (opened) {
            opened = false;
        }
        stopWatchMainActivity();
        LoggerFactory.getLogContext().setLogAppenderistener(null);
    }

    /**
     * Serializes the current UI through SourceDocument and reads its stream as UTF-8. readLine
     * drops line terminators, so the lines are joined with nothing between them. A null stream or
     * any exception gives null; the reader is closed by try-with-resources.
     */
    public static String getSourceDocument() {
        String text = null;
        try {

            SourceDocument sourceDocument = new SourceDocument();
            InputStream is = sourceDocument.toStream();
            if (is != null) {

                StringBuilder sbBuilder = new StringBuilder();

                try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                    for (String line; (line = br.readLine()) != null; ) {
                        sbBuilder.append(line);
                    }
                }

                return sbBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 窗口焦点变化时调用，已开启监听时重新hook
     */

    public static void clickMonitorFocusChanged(Activity activity, boolean hasFocus) {
        // Views already wrapped carry a tag, and a repeated pass skips them, so running this on
        // every focus change mostly wraps views that are new since the last pass; inside lists,
        // the proxy check below decides instead.
        if (opened) {
            hook();
        }
    }

    /**
     * All five callbacks do the same thing: they record the view as lastClickView and report it
     * with the last spm if that log arrived less than 1000 ms away. Example: log at 5 000 ms and
     * click at 5 700 ms gives 700, so it is reported; a click at 6 200 ms gives 1 200 and is left
     * to the log side, which never fires because the log came first.
     */
    private static void hook() {
        ListenerManager.Builer builer =
                new ListenerManager.Builer()
                        .buildOnClickListener(new HookListenerContract.OnClickListener() {
                            @Override
                            public void doInListener(View v) {
                                DevLogger.debug(TAG, "---------------OnClickListenerProxy-------------");

                                lastClickView = new ViewElement(v);

                                if (lastSpm != null && Math.abs(lastClickView.getCreateTime() - lastSpm.createTime) < 1000) {
                                    reportBindElement(lastClickView, lastSpm.spm);
                                }

                            }
                        }).
                        buildOnLongClickListener(
                                new HookListenerContract.OnLongClickListener() {
                                    @Override
                                    public void doInListener(View v) {
                                        DevLogger.debug(TAG, "-------------OnLongClickListenerProxy----------- ");

                                        lastClickView = new ViewElement(v);
                                        if (lastSpm != null && Math.abs(lastClickView.getCreateTime() - lastSpm.createTime) < 1000) {
                                            reportBindElement(lastClickView, lastSpm.spm);
                                        }
                                    }
                                }).

                        buildOnItemClickListener(
                                new HookListenerContract.OnItemClickListener() {
                                    @Override
                                    public void doInListener(View v) {

                                        DevLogger.debug(TAG, "-------------OnItemClickListener-----------");

                                        lastClickView = new ViewElement(v);
                                        if (lastSpm != null && Math.abs(lastClickView.getCreateTime() - lastSpm.createTime) < 1000) {
                                            reportBindElement(lastClickView, lastSpm.spm);
                                        }
                                    }
                                }).

                        buildOnItemSelectListener(
                                new HookListenerContract.OnItemSelectedListener() {

                                    @Override
                                    public void doInListener(View v) {
                                        DevLogger.debug(TAG, "-------------OnItemSelected-----------  ");

                                        lastClickView = new ViewElement(v);
                                        if (lastSpm != null && Math.abs(lastClickView.getCreateTime() - lastSpm.createTime) < 1000) {
                                            reportBindElement(lastClickView, lastSpm.spm);
                                        }
                                    }
                                }).
                        buildOnItemLongClickListener(
                                new HookListenerContract.OnItemLongClickListener() {
                                    @Override
                                    public void doInListener(View v) {
                                        DevLogger.debug(TAG, "-------------onItemLongClick-----------  ");

                                        lastClickView = new ViewElement(v);
                                        if (lastSpm != null && Math.abs(lastClickView.getCreateTime() - lastSpm.createTime) < 1000) {
                                            reportBindElement(lastClickView, lastSpm.spm);
                                        }
                                    }
                                });
        //======================== 启动hook
        WaitFor waitFor = new WaitFor();
        // If waitForIdle throws TimeoutException, both startHook and removeIdleHandler are skipped
        // for this pass; while open, the next focus change tries again.
        try {
            waitFor.waitForIdle(1000, 3000);
            //我改变UI的时候，要用这个waitfor确保等待的时候UI足够idle，才能开始干活
            HookCore.getInstance().startHook(ListenerManager.create(builer));
            //完了removeidle
            waitFor.removeIdleHandler();
        } catch (TimeoutException e) {
            e.printStackTrace();

        }
    }

    /**
     * 根据不同handle分发数据
     */
    public static class ListenerManager {
        /**
         * Callbacks handed to the proxies, one per listener kind. If one is null, its proxy still
         * forwards to the original listener but reports nothing.
         */
        public HookListenerContract.OnClickListener mOnClickListener;
        public HookListenerContract.OnItemClickListener mOnItemListener;
        public HookListenerContract.OnItemSelectedListener mOnItemSelectedListener;
        public HookListenerContract.OnLongClickListener mOnLongClickListener;
        public HookListenerContract.OnItemLongClickListener mOnItemLongClickListener;

        private ListenerManager() {

        }

        /**
         * Returns null for a null builder; otherwise returns the manager the builder has been
         * filling.
         */
        public static ListenerManager create(final Builer builer) {
            if (builer == null) {
                return null;
            }
            return builer.build();
        }


        /**
         * Each setter writes into the one manager made in the constructor. build therefore returns
         * that same instance every time, and a setter called after build changes the manager
         * already handed out.
         */
        public static class Builer {
            private ListenerManager listenerManager;

            public Builer() {
                listenerManager = new ListenerManager();
            }

            public Builer buildOnItemClickListener(HookListenerContract.OnItemClickListener onItemListener) {
                listenerManager.mOnItemListener = onItemListener;
                return this;
            }

            public Builer buildOnClickListener(HookListenerContract.OnClickListener onClickListener) {
                listenerManager.mOnClickListener = onClickListener;
                return this;
            }

            public Builer buildOnLongClickListener(HookListenerContract.OnLongClickListener onLongClickListener) {
                listenerManager.mOnLongClickListener = onLongClickListener;
                return this;
            }

            public Builer buildOnItemLongClickListener(HookListenerContract.OnItemLongClickListener onItemLongClickListener) {
                listenerManager.mOnItemLongClickListener = onItemLongClickListener;
                return this;
            }

            public Builer buildOnItemSelectListener(HookListenerContract.OnItemSelectedListener onItemSelectedListener) {
                listenerManager.mOnItemSelectedListener = onItemSelectedListener;
                return this;
            }

            public ListenerManager build() {
                return listenerManager;
            }
        }
    }

    /**
     * OnItemSelectedListener
     */

    public static class OnItemSelectedListenerProxy implements AdapterView.OnItemSelectedListener {
        private AdapterView.OnItemSelectedListener original;
        private HookListenerContract.OnItemSelectedListener mlistener;

        public OnItemSelectedListenerProxy(AdapterView.OnItemSelectedListener original, HookListenerContract.OnItemSelectedListener listener) {
            this.original = original;
            this.mlistener = listener;
        }


        /**
         * The hook callback runs before the app's listener, so the selection is recorded even if
         * the original throws. With no original, only the callback runs.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (mlistener != null) {
                mlistener.doInListener(view);
            }

            if (original != null) {
                original.onItemSelected(parent, view, position, id);
            }
        }

        /**
         * There is no view to report when nothing is selected, so the event is only forwarded.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (original != null) {
                original.onNothingSelected(parent);
            }
        }
    }

    /**
     * OnItemLongClickListenerProxy
     */


    public static class OnItemLongClickListenerProxy implements AdapterView.OnItemLongClickListener {
        private AdapterView.OnItemLongClickListener original;
        private HookListenerContract.OnItemLongClickListener mlistener;


        public OnItemLongClickListenerProxy(AdapterView.OnItemLongClickListener original, HookListenerContract.OnItemLongClickListener listener) {
            this.original = original;
            this.mlistener = listener;
        }

        /**
         * With no original listener this returns false, so the long press counts as not handled,
         * as it would with no listener set.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mlistener != null) {
                mlistener.doInListener(view);
            }
            return original != null && original.onItemLongClick(parent, view, position, id);
        }
    }


    /**
     * OnItemClickListener
     */

    public static class OnItemClickListenerProxy implements AdapterView.OnItemClickListener {
        private AdapterView.OnItemClickListener original;
        private HookListenerContract.OnItemClickListener mlistener;

        public OnItemClickListenerProxy(AdapterView.OnItemClickListener original, HookListenerContract.OnItemClickListener listener) {
            this.original = original;
            this.mlistener = listener;
        }


        /**
         * Same order as the other proxies: record first, then forward with the unchanged position
         * and id.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mlistener != null) {
                mlistener.doInListener(view);
            }

            if (original != null) {
                original.onItemClick(parent, view, position, id);
            }
        }

    }


    /**
     * OnLongClickListenerProxy
     */


    public static class OnLongClickListenerProxy implements View.OnLongClickListener {
        private View.OnLongClickListener original;
        private HookListenerContract.OnLongClickListener mlistener;


        public OnLongClickListenerProxy(View.OnLongClickListener original, HookListenerContract.OnLongClickListener listener) {
            this.original = original;
            this.mlistener = listener;
        }

        /**
         * Returns false with no original listener, which leaves the long press unconsumed.
         */
        @Override
        public boolean onLongClick(View view) {
            if (mlistener != null) {
                mlistener.doInListener(view);
            }
            return original != null && original.onLongClick(view);
        }
    }

    /**
     * OnClickListenerProxy
     */

    public static class OnClickListenerProxy implements View.OnClickListener {
        private View.OnClickListener original;
        private HookListenerContract.OnClickListener mlistener;


        public OnClickListenerProxy(View.OnClickListener original, HookListenerContract.OnClickListener listener) {
            this.original = original;
            this.mlistener = listener;
        }


        /**
         * The original may be null for a view that is clickable without a listener; the click is
         * then only recorded.
         */
        @Override
        public void onClick(View view) {
            if (mlistener != null) {
                mlistener.doInListener(view);
            }


            if (original != null) {
                original.onClick(view);
            }
        }
    }


    /**
     * A single shared instance, created lazily through the holder class. It keeps the manager from
     * the latest startHook, and each proxy built afterwards takes its callback from that manager;
     * older proxies keep the callbacks they were built with.
     */
    public static class HookCore {
        private ListenerManager mListenerManager;

        private HookCore() {

        }

        private static class SingleHolder {
            public final static HookCore INSTANCE = new HookCore();
        }

        public static HookCore getInstance() {
            return SingleHolder.INSTANCE;
        }

        /**
         * Replaces the manager before looking for roots, so even a pass that finds no roots leaves
         * the new manager in place.
         */
        public void startHook(final ListenerManager lm) {
            mListenerManager = lm;

            WeakReference<List<View>> list = getRootView();
            if (list == null || list.get() == null || list.get().size() == 0) {
                return;
            }

            List<View> roots = list.get();
            for (final View root : roots) {

                hookStart(root, false);
            }
        }

        /**
         * RootsOracle supplies the root views, and a null list becomes a null reference. After
         * this returns, the list is held only weakly, and startHook treats a cleared reference the
         * same as having no roots.
         */
        private WeakReference<List<View>> getRootView() {
            List<View> result = null;

            RootsOracle oracle = new RootsOracle();
            result = oracle.getRootView();
            if (result == null) {
                return null;
            } else {
                return new WeakReference<List<View>>(result);
            }

        }

        /**
         * 递归hook view树，已打tag的view不再重复hook
         *
         * @param root 起始view
         * @param isScrollAbsListview 是否位于AbsListView内部(true时忽略tag，只跳过已代理的监听)
         */
        public void hookStart(View root, boolean isScrollAbsListview) {
            if (root != null) {
                if (root instanceof ViewGroup) {

                    // Example: a FrameLayout holding a LinearLayout that holds a Button and a
                    // ListView. The Button is wrapped with false and the ListView's rows with
                    // true. Then the ListView, the LinearLayout and the FrameLayout themselves are
                    // wrapped, each at the end of its own call.
                    int size = ((ViewGroup) root).getChildCount();
                    for (int i = 0; i < size; i++) {

                        View view = ((ViewGroup) root).getChildAt(i);
                        if (view instanceof ViewGroup) {
                            // Entering an AbsListView turns the flag on for its whole subtree, and
                            // once on it stays on for every deeper view.
                            if (view instanceof AbsListView) {
                                //直接找到absListview进行刷新
                                hookStart(view, true);
                            } else {
                                hookStart(view, isScrollAbsListview);
                            }
                        } else {
                            // Leaf children are wrapped here directly; child groups are wrapped at
                            // the end of their own recursive call.
                            hookOnClickListener(view, isScrollAbsListview);
                            hookOnLongClickListener(view, isScrollAbsListview);
                        }
                    }
                }

                // The root is wrapped after its children. For an AbsListView, its item listeners
                // are also wrapped here.
                hookOnClickListener(root, isScrollAbsListview);
                hookOnLongClickListener(root, isScrollAbsListview);
                hookListViewListener(root);
            }
        }

        /**
         * @param view
         * @param isScrollAbsListview true时不检查tag，只跳过已代理的监听； false时正常处理(tag表明已被hook过则不再hook)
         */
        private void hookOnLongClickListener(View view, boolean isScrollAbsListview) {

            // Views that cannot be long-clicked are skipped. Outside lists, a tag marks a view as
            // done. A tag stays when the app later sets a new listener, so inside lists the check
            // falls to the listener itself, below.
            if (!view.isLongClickable() || (!isScrollAbsListview && view.getTag(R.id.tag_onLongClick) != null)) {
                return;

            }
            try {

                // getListenerInfo and ListenerInfo are hidden framework members reached by
                // reflection. If they are missing, one of the caught exceptions is printed and the
                // view stays untagged, so a later pass tries again.
                Class cls = Class.forName("android.view.View");
                Method listenMethod = cls.getDeclaredMethod("getListenerInfo");
                listenMethod.setAccessible(true);
                Object listenerInfo = listenMethod.invoke(view);

                Class listenclz = Class.forName("android.view.View$ListenerInfo");
                Field clk = listenclz.getDeclaredField("mOnLongClickListener");
                clk.setAccessible(true);

                // Null for a view that is long-clickable without a listener; such a view is still
                // wrapped, and its proxy returns false.
                View.OnLongClickListener originalListener = (View.OnLongClickListener) clk.get(listenerInfo);

                if (isScrollAbsListview && originalListener instanceof OnLongClickListenerProxy) {
                    return;
                }

                OnLongClickListenerProxy proxy = new OnLongClickListenerProxy(originalListener, mListenerManager.mOnLongClickListener);

                clk.set(listenerInfo, proxy);

                // The tag is set only after the field write succeeds, so a failed attempt is not
                // marked as done.
                setHookedTag(view, R.id.tag_onLongClick);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        /**
         * @param view
         * @param isScrollAbsListview true时不检查tag，只跳过已代理的监听； false时正常处理(tag表明已被hook过则不再hook)
         */
        private void hookOnClickListener(View view, boolean isScrollAbsListview) {

            // Same checks as for long clicks, using isClickable and the click tag.
            if (!view.isClickable() || (!isScrollAbsListview && view.getTag(R.id.tag_onclick) != null)) {
                return;

            }
            try {

                Class cls = Class.forName("android.view.View");
                Method listenMethod = cls.getDeclaredMethod("getListenerInfo");
                listenMethod.setAccessible(true);
                Object listenerInfo = listenMethod.invoke(view);

                Class listenclz = Class.forName("android.view.View$ListenerInfo");
                Field clk = listenclz.getDeclaredField("mOnClickListener");
                clk.setAccessible(true);

                // Null for a view that is clickable with no listener; it is still wrapped so that
                // its clicks are reported.
                View.OnClickListener originalListener = (View.OnClickListener) clk.get(listenerInfo);
                if (isScrollAbsListview && originalListener instanceof OnClickListenerProxy) {
                    return;
                }

                OnClickListenerProxy proxy = new OnClickListenerProxy(originalListener, mListenerManager.mOnClickListener);

                clk.set(listenerInfo, proxy);

                setHookedTag(view, R.id.tag_onclick);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the key as its own value, since only whether a value is present is checked. Keys
         * must be resource ids, as setTag(int, Object) requires.
         */
        private void setHookedTag(View view, int key) {
            view.setTag(key, key);
        }

        /**
         * 我hook一次后...我给你重新设置一个监听，我再把新设置的监听，hook，并且tag一下已经hook
         *
         * @param view
         */
        private void hookListViewListener(View view) {
            // Uses the public setters, because AbsListView exposes its item listeners. Each
            // listener is wrapped at most once, through the instanceof check, and only when the
            // app has set one; a listener the app sets later is wrapped on the next pass.
            if (view instanceof AbsListView) {

                AbsListView listView = (AbsListView) view;


                AdapterView.OnItemClickListener itemOnItemClickListener = listView.getOnItemClickListener();
                if (itemOnItemClickListener != null && !(itemOnItemClickListener instanceof OnItemClickListenerProxy)) {
                    OnItemClickListenerProxy itemOnItemClickListenerProxy = new OnItemClickListenerProxy(itemOnItemClickListener, mListenerManager.mOnItemListener);
                    listView.setOnItemClickListener(itemOnItemClickListenerProxy);

                    setHookedTag(listView, R.id.tag_onItemClick);
                }


                AdapterView.OnItemLongClickListener itemOnItemLongClickListener = listView.getOnItemLongClickListener();
                if (itemOnItemLongClickListener != null && !(itemOnItemLongClickListener instanceof OnItemLongClickListenerProxy)) {
                    OnItemLongClickListenerProxy itemOnLongItemClickListenerProxy = new OnItemLongClickListenerProxy(itemOnItemLongClickListener, mListenerManager.mOnItemLongClickListener);
                    listView.setOnItemLongClickListener(itemOnLongItemClickListenerProxy);

                    setHookedTag(listView, R.id.tag_onItemLong);
                }


                AdapterView.OnItemSelectedListener itemOnItemSelectedListener = listView.getOnItemSelectedListener();
                if (itemOnItemSelectedListener != null && !(itemOnItemSelectedListener instanceof OnItemSelectedListenerProxy)) {
                    OnItemSelectedListenerProxy itemOnItemSelectedListenerProxy = new OnItemSelectedListenerProxy(itemOnItemSelectedListener, mListenerManager.mOnItemSelectedListener);
                    listView.setOnItemSelectedListener(itemOnItemSelectedListenerProxy);
                    setHookedTag(listView, R.id.tag_onitemSelected);
                }
            }
        }
    }

    /**
     * 监听&回调 中枢控制
     */

    public static class HookListenerContract {

        /**
         * 点击监听回调
         */

        public interface OnClickListener {
            /**
             * Each of these five contracts receives the view the user acted on. The matching proxy
             * calls it before the app's own listener.
             */
            void doInListener(View v);
        }

        /**
         * itemclick监听回调
         */

        public interface OnItemClickListener {
            void doInListener(View v);
        }

        /**
         * longclick监听回调
         */
        public interface OnLongClickListener {
            void doInListener(View v);
        }

        /**
         * longitemclick回调
         */
        public interface OnItemLongClickListener {
            void doInListener(View v);
        }

        /**
         * onitemselected回调
         */
        public interface OnItemSelectedListener {
            void doInListener(View v);
        }

    }

}
