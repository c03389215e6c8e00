/*
 * Starts and stops an in-app developer helper. A lazily created singleton registers for switch
 * events when it is built. init hooks framework app-start and activity lifecycle methods through
 * pointcut advice, starts the activity and RPC recorders and two permanent floating windows, and
 * then, 200 ms later on the main thread, swaps the framework's exception handler agent by
 * reflection, starts a mock server and turns on the default monitors by posting events. Those
 * events come back through onEvent, which sends each event name to a handler that opens or closes
 * one monitor helper. App launch times for one chosen app id are written to a table that is
 * trimmed once it reaches 60 rows.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.alipay.android.phone.devtool.devhelper.woodpecker.db.StartAppPerf;
import com.alipay.android.phone.devtool.devhelper.woodpecker.db.WoodpeckSqliteHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.NotificationFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.PortalFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.MockServer;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.ActivityMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.RpcRecorder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.SmoothMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.StartAppActivity;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.WoodpeckerAdvice;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.AccessibilityCheckMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ClickableAreaMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.FPSMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.TextLengthMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ViewClickMonitorHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.exception.AlipayExceptionHandlerAgent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mpaas.android.dev.helper.api.MPSharedPreferenceAPI;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;
import com.mpaas.android.dev.helper.utils.DevLogger;
import com.mpaas.android.ex.helper.util.SharedPrefsUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WoodpeckerLauncher implements IEventReceiver {

    /**
     * Created on first use by the synchronized getInstance and never reset.
     */
    private static WoodpeckerLauncher instance;

    /**
     * Held only in memory, so "first start" means the first launch of an app id seen by this
     * instance in the current process.
     */
    private Set<String> startAppList;            //记录启动过的app，判断是否首次启动

    /**
     * Launch times are saved only for this app id. It is read from shared preferences at
     * construction and replaced by woodpecker_appIdChanged events; if it is null,
     * appId.equals(null) is false and nothing is saved.
     */
    private String recordAppId;        //记录已监测的appId

    private static final String TAG = "WoodpeckerLauncher";

    /**
     * 启动的监控开关配置，第一个值是持久化key，第二个值是发出的消息名字
     */
    public Pair<String, String>[] startMonitorOptions = new Pair[]{
            new Pair<String, String>(WoodpeckerConstants.SETTING_ACCESSIBILITY_MONITOR, WoodpeckerConstants.EVENT_ACCESSIBILITY_VIEW_MONITOR_STATUS_CHANGED),
            new Pair<String, String>(WoodpeckerConstants.SETTING_TEXT_LENGTH_MONITOR, WoodpeckerConstants.EVENT_TEXT_LENGTH_MONITOR_STATUS_CHANGED),
            new Pair<String, String>(WoodpeckerConstants.SETTING_COLLECTSPM_MONITOR, WoodpeckerConstants.EVENT_COLLECTSPM_VIEW_MONITOR_STATUS_CHANGED),
            new Pair<String, String>(WoodpeckerConstants.SETTING_CLICK_AREA_MONITOR, WoodpeckerConstants.EVENT_CLICK_AREA_MONITOR_STATUS_CHANGED),
    };

    /**
     * Events are registered here, before init can run, so the "true" events later posted by
     * startDefaultMonitor already have this instance as a receiver.
     */
    private WoodpeckerLauncher() {
        startAppList = new HashSet<String>();
        registerEvent();
        recordAppId = CacheUtil.getSharedPrefString(StartAppActivity.WOODPECKER_APPID);
    }

    /**
     * Synchronized, so concurrent first calls build one instance and register its events once.
     */
    public synchronized static WoodpeckerLauncher getInstance() {
        if (instance == null) {
            instance = new WoodpeckerLauncher();
        }
        return instance;
    }

    /**
     * 如果没有被中止，启动内置的devhelper
     */
    public void startIfNot() {
        DevLogger.debug(TAG, "startIfNot");
        // When the deactivation check reports true, nothing is hooked or started.
        if (!WoodpeckerUtil.shouldDeactivation()) {
            init();
        }
    }

    /**
     * onInit runs at once on the calling thread, while delayInit waits at least 200 ms. Hooks,
     * recorders and floating windows are therefore in place before the exception handler swap and
     * the default monitors.
     */
    public synchronized void init() {//hook activity，注册监听；开启默认开启的服务
        DevLogger.debug(TAG, "init");
        // Bound to the main looper, so delayInit runs on the UI thread whichever thread calls
        // init.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayInit();
            }
        }, 200);//200ms后启动
        onInit();
    }

    private void onInit() {
        // One advice object receives every listed signature: startApp plus onCreate, onResume,
        // onPause, onWindowFocusChanged and onDestroy on both base activity classes.
        WoodpeckerAdvice advice = new WoodpeckerAdvice();
        FrameworkPointCutManager.getInstance().registerPointCutAdvice(new String[]{
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)",
                "void com.alipay.mobile.framework.app.ui.BaseActivity.onWindowFocusChanged(boolean)",
                "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onWindowFocusChanged(boolean)",
                "void com.alipay.mobile.framework.app.ui.BaseActivity.onDestroy()",
                "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onDestroy()",
                "void com.alipay.mobile.framework.app.ui.BaseActivity.onCreate(Bundle)",
                "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onCreate(Bundle)",
                "void com.alipay.mobile.framework.app.ui.BaseActivity.onResume()",
                "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onResume()",
                "void com.alipay.mobile.framework.app.ui.BaseActivity.onPause()",
                "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onPause()"
        }, advice);

        initBridgeInDk();

        ActivityMonitor.getInstance().start();       // Activity监测
        RpcRecorder.getInstance().start();           // Rpc监测
        FloatWinManager.getInstance().startPermanent(PortalFloatWin.class); // 门户浮层
        FloatWinManager.getInstance().startPermanent(NotificationFloatWin.class); // 顶通知浮层
    }

    private void initBridgeInDk() {

        // Sends the helper API's boolean preference reads and writes to SharedPrefsUtil; the
        // two-argument read falls back to false.
        MPSharedPreferenceAPI.INSTANCE.setIdkSharedPreference(new MPSharedPreferenceAPI.IDKSharedPreference() {
            @Override
            public void setBooleanInDK(Context context, String key, boolean value) {
                SharedPrefsUtil.putBoolean(context, key, value);
            }

            @Override
            public boolean getBooleanInDK(Context context, String key) {
                return SharedPrefsUtil.getBoolean(context, key, false);
            }

            @Override
            public boolean getBooleanInDK(Context context, String key, boolean defV) {
                return SharedPrefsUtil.getBoolean(context, key, defV);
            }
        });
    }

    private void delayInit() {
        DevLogger.debug(TAG, "delayInit");
        try {
            // The class is looked up by name. If it is absent, has no getInstance, or any
            // reflective step throws, the Throwable catch only logs, and the framework keeps its
            // own handler agent.
            Class<?> clz = Class.forName("com.alipay.mobile.core.exception.FrameworkExceptionHandler");
            Method method = clz.getMethod("getInstance");
            // The class object is passed as the receiver, which Method.invoke ignores when
            // getInstance is static.
            Object instance = method.invoke(clz);
            Field[] fields = clz.getDeclaredFields();
            // Each declared field whose type is exactly ExceptionHandlerAgent (compared with ==,
            // so subclass-typed fields do not match) gets a wrapper around the
            // AlipayExceptionHandlerAgent singleton.
            for (Field field : fields) {

                Class<?> type = field.getType();
                if (type == LauncherApplicationAgent.ExceptionHandlerAgent.class) {
                    DevLogger.debug(WoodpeckerConstants.TAG, field.getName() + field.getType());
                    // Needed so private fields of the framework class can be written.
                    field.setAccessible(true);
                    field.set(instance, new WoodpeckerExceptionHandlerAgent(AlipayExceptionHandlerAgent.getInstance()));

                }
            }


        } catch (Throwable e) {
            DevLogger.error(WoodpeckerConstants.TAG, "woodpecker加载浮层出错:", e);
        }

        // Kept in its own try, so a mock server failure still lets the default monitors start, and
        // a reflection failure above still lets the mock server start.
        try {
            MockServer.getInstance().start();   //启动Mock服务
        } catch (Exception e) {
            DevLogger.error(WoodpeckerConstants.TAG, "woodpecker启动mock出错:", e);
        }

        //默认打开所有的监控
        startDefaultMonitor();

    }

    /**
     * For each of the four pairs, stores "true" under the setting key and posts "true" under the
     * event name. Because this instance is registered for all four, onEvent then opens the
     * accessibility, text length, collectspm and click area helpers. Any stored "off" value is
     * overwritten on every start.
     */
    private void startDefaultMonitor() {
        for (int i = 0; i < startMonitorOptions.length; i++) {
            CacheUtil.putSharedPrefString(startMonitorOptions[i].first, "true");
            EventsManager.getInstance().post(startMonitorOptions[i].second, "true");
            DevLogger.debug(TAG, "start monitor : " + startMonitorOptions[i].first);
        }
    }

    /**
     * Rechecks deactivation on every activity creation, so the helper can still be torn down after
     * it has started; otherwise the smooth monitor starts only if its own setting allows.
     */
    public void onActivityCreated() {
        if (WoodpeckerUtil.shouldDeactivation()) {
            deactiviation();
        } else {
            SmoothMonitor.getInstance().startIfSettingEnabled();
        }

    }

    /**
     * 禁用愚公(处于屏蔽时，直接退出)
     */
    public void deactiviation() {
        // Stops what init started and closes every helper the switches can open. Event
        // registrations remain, but the switch handlers return early while deactivation holds.
        ActivityMonitor.getInstance().stop();       // Activity监测
        RpcRecorder.getInstance().stop();           // Rpc监测
        FloatWinManager.getInstance().finish(PortalFloatWin.class); // 门户浮层
        FloatWinManager.getInstance().finish(NotificationFloatWin.class); // 顶通知浮层
        SmoothMonitor.getInstance().stop();
        MockServer.getInstance().stop();            // Mock


        ClickableAreaMonitorHelper.close();
        TextLengthMonitorHelper.close();
        AccessibilityCheckMonitorHelper.close();
        ViewClickMonitorHelper.close();
        FPSMonitorHelper.close();
    }

    public void gotAppStart(HashMap<String, Object> runningInfo) {
        if (WoodpeckerUtil.shouldDeactivation()) {
            return;
        }

        String appId = (String) runningInfo.get("appId");
        // Launches of the devhelper app itself are never timed.
        if (Constant.APPID.equals(appId)) {
            // devhelper时不记录启动耗时
            return;
        }
        // Expects the message map to carry a Long under "time"; intValue keeps only the low 32
        // bits.
        Long time = (Long) runningInfo.get("time");
        //保存到数据库
        if (appId.equals(recordAppId)) {
            // A fresh database helper for each saved launch, always closed in the finally block.
            WoodpeckSqliteHelper helper = new WoodpeckSqliteHelper(LauncherApplicationAgent.getInstance().getApplicationContext());
            StartAppPerf startAppPerf = new StartAppPerf();
            startAppPerf.setAppId(appId);
            startAppPerf.setConsumeTime(time.intValue());
            // Computed before the id is added. The first launch of app X in this process saves
            // true, and every later launch of X saves false.
            startAppPerf.setFirstStart(!startAppList.contains(appId));
            startAppPerf.setOpTime(Calendar.getInstance().getTime());
            startAppList.add(appId);
            Dao<StartAppPerf, Integer> startDao;
            try {
                startDao = helper.getStartAppDao();
                // 记录达到60条时，仅保留最新的49条
                if (startDao.countOf() >= 60) {
                    QueryBuilder<StartAppPerf, Integer> qb = startDao.queryBuilder();
                    qb.orderBy("opTime", false);
                    qb.offset(49L);
                    qb.limit(100L);
                    List<StartAppPerf> toDeleteList = qb.query();
                    startDao.delete(toDeleteList);
                }
                startDao.create(startAppPerf);
            } catch (SQLException e) {
                // A database error only logs a warning; that launch is not recorded.
                DevLogger.warn(WoodpeckerConstants.TAG, e.getLocalizedMessage());

            } finally {
                helper.close();
            }

        }
    }

    public void clickAreaMonitorStatusChanged(String message) {
        if (WoodpeckerUtil.shouldDeactivation()) {
            return;
        }
        // Unlike the other switches, a null message counts as on here. null opens the helper;
        // "false" closes it.
        boolean monitorStatus = message == null || message.equals("true");
        if (monitorStatus) {
            ClickableAreaMonitorHelper.open();
        } else {
            ClickableAreaMonitorHelper.close();
        }
    }

    public void handleTextLengthMonitorSwitch(String message) {
        if (WoodpeckerUtil.shouldDeactivation()) {
            return;
        }
        // TextUtils.equals handles null, so null or any text other than "true" closes the helper.
        boolean isOpen = TextUtils.equals(message, "true");
        if (isOpen) {
            TextLengthMonitorHelper.open();
        } else {
            TextLengthMonitorHelper.close();
        }
    }

    public void handleAccessibilityViewMonitorSwitch(String message) {
        if (WoodpeckerUtil.shouldDeactivation()) {
            return;
        }
        boolean isOpen = TextUtils.equals(message, "true");
        if (isOpen) {
            AccessibilityCheckMonitorHelper.open();
        } else {
            AccessibilityCheckMonitorHelper.close();
        }
    }

    public void handleCollectspmViewMonitorSwitch(String message) {
        if (WoodpeckerUtil.shouldDeactivation()) {
            return;
        }
        boolean isOpen = TextUtils.equals(message, "true");
        if (isOpen) {
            ViewClickMonitorHelper.open();
        } else {
            ViewClickMonitorHelper.close();
        }
    }

    /**
     * Not gated by deactivation, so the target id still changes while the helper is disabled. It
     * is not written back to preferences here and takes effect on the next gotAppStart.
     */
    public void appIdChanged(String message) {
        recordAppId = message;
    }

    public void handleFpsMonitorSwitch(String message) {
        if (WoodpeckerUtil.shouldDeactivation()) {
            return;
        }
        boolean isOpen = TextUtils.equals(message, "true");
        if (isOpen) {
            FPSMonitorHelper.open();
        } else {
            FPSMonitorHelper.close();
        }
    }

    private void registerEvent() {
        // The first two event names are literal strings, not constants, and must match the
        // literals checked in onEvent.
        EventsManager.getInstance().register(this, "woodpecker_fps_monitor_status_changed");
        EventsManager.getInstance().register(this, "woodpecker_appIdChanged");
        EventsManager.getInstance().register(this, WoodpeckerConstants.EVENT_COLLECTSPM_VIEW_MONITOR_STATUS_CHANGED);
        EventsManager.getInstance().register(this, WoodpeckerConstants.EVENT_ACCESSIBILITY_VIEW_MONITOR_STATUS_CHANGED);
        EventsManager.getInstance().register(this, WoodpeckerConstants.EVENT_TEXT_LENGTH_MONITOR_STATUS_CHANGED);
        EventsManager.getInstance().register(this, WoodpeckerConstants.EVENT_CLICK_AREA_MONITOR_STATUS_CHANGED);
        // Only the app start event is registered with the background thread mode, so the database
        // work in gotAppStart is delivered in that mode rather than the default one.
        EventsManager.getInstance().register(this, EventsThreadMode.backgroud,"woodpecker_got_app_start");
    }

    @Override
    public void onEvent(String eventType, Object message) {


        // Unknown event names are ignored. Each cast assumes the sender's message type; any other
        // type throws ClassCastException.
        if (eventType != null) {
            if ("woodpecker_fps_monitor_status_changed".equals(eventType)) {
                handleFpsMonitorSwitch((String) message);
            } else if ("woodpecker_appIdChanged".equals(eventType)) {
                appIdChanged((String) message);
            } else if (WoodpeckerConstants.EVENT_COLLECTSPM_VIEW_MONITOR_STATUS_CHANGED.equals(eventType)) {
                handleCollectspmViewMonitorSwitch((String) message);
            } else if (WoodpeckerConstants.EVENT_ACCESSIBILITY_VIEW_MONITOR_STATUS_CHANGED.equals(eventType)) {
                handleAccessibilityViewMonitorSwitch((String) message);
            } else if (WoodpeckerConstants.EVENT_TEXT_LENGTH_MONITOR_STATUS_CHANGED.equals(eventType)) {
                handleTextLengthMonitorSwitch((String) message);
            } else if (WoodpeckerConstants.EVENT_CLICK_AREA_MONITOR_STATUS_CHANGED.equals(eventType)) {
                clickAreaMonitorStatusChanged((String) message);
            }else if("woodpecker_got_app_start".equals(eventType)){
                gotAppStart((HashMap<String, Object>) message);
            }
        }
    }
}
