/*
 * Holds shared keys for settings and events, frame-timing limits for jank tracing, and upload
 * endpoints. The endpoints are built from a server base URL that can be overridden by a system
 * property.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

public class WoodpeckerConstants {

    public static final String TAG = "woodpecker";
    public static final String GROUPID = "com-mpaas-android-dev-helper-devhelper";

    //选择的log filter集合
    public static final String SETTING_SELECTED_LOG_FILTERS = "setting_selected_log_filters";
    //所有的log filter集合
    public static final String SETTING_ALL_LOG_FILTERS = "setting_all_log_filters";
    /**
     * Setting keys use the setting_ prefix. Event keys below use woodpecker_ or event_ instead.
     */
    public static final String SETTING_LOG_CLEAR_TIMESTAMP = "setting_log_clear_timestamp";
    public static final String SETTING_LOG_LEVEL = "setting_log_level";
    //浮窗通知
    public static final String SETTING_FLOAT_NOTIFY = "setting_float_notify";
    //控制可点击边框显示状态
    public static final String SETTING_CLICK_AREA_MONITOR = "setting_click_area_monitor_status";
    //数字文本监控功能开关
    public static final String SETTING_TEXT_LENGTH_MONITOR = "setting_text_length_monitor_status";
    //控制展示类型显示状态
    public static final String SETTING_COLLECTSPM_MONITOR = "setting_collectspm_view_monitor_status";
    //无障碍项目监控功能开关
    public static final String SETTING_ACCESSIBILITY_MONITOR = "setting_accessibility_view_monitor_status";
    //控制mdh的log开关
    public static final String SETTING_MDH_DK_LOGGING = "setting_mdh_dk_logging";
    //卡顿监控功能开关
    public static final String SETTING_JANK_FRAME_MONITOR = "setting_jank_frame_monitor_status";
    //控制profilePanel是否显示
    public static final String SETTING_PROFILE_PANEL_SHOW = "setting_profile_panel_show_status";


    //点击可点击边框区域监控开关事件
    public static final String EVENT_CLICK_AREA_MONITOR_STATUS_CHANGED = "woodpecker_click_area_monitor_status_changed";
    //无障碍项目监控开关事件
    public static final String EVENT_ACCESSIBILITY_VIEW_MONITOR_STATUS_CHANGED = "woodpecker_accessibility_view_monitor_status_changed";
    //点击文本长度监控开关事件
    public static final String EVENT_TEXT_LENGTH_MONITOR_STATUS_CHANGED = "woodpecker_text_length_monitor_status_changed";
    //Data Type 监控开关事件
    public static final String EVENT_COLLECTSPM_VIEW_MONITOR_STATUS_CHANGED = "woodpecker_collectspm_view_monitor_status_changed";
    //通知增加浮窗
    public static final String EVENT_ADD_FLOAT_NOTIFY = "event_add_float_notify";

    public static final String EVENT_ADD_RPC_RECORD = "event_add_rpc_record";

    public static final String EVENT_REFRESH_RPC_RECORD = "event_refresh_rpc_record";

    // Activity 生命周期事件
    public static final String EVENT_ACTIVITY_LIFECYCLE_CREATE = "event_activity_lifecycle_create";
    public static final String EVENT_ACTIVITY_LIFECYCLE_RESUME = "event_activity_lifecycle_resume";
    public static final String EVENT_ACTIVITY_LIFECYCLE_DESTROY = "event_activity_lifecycle_destroy";

    // Choreographer使用Vsync信号源 FPS一般为60
    public final static int FPS_DEFAULT = 60;

    // 1帧的时间 ns
    public final static long INTERVAL_PER_FRAME_NANO = 16670000L;

    // 每帧画面的显示时间 ms
    public final static float INTERVAL_PER_FRAME = 16.67F;

    // 卡顿帧阀值
    public final static int JANK_FRAME_THRESHOLD = 15;

    // 卡顿时长 15帧时长 共约250ms
    public final static long JANK_FRAME_NANO = INTERVAL_PER_FRAME_NANO * JANK_FRAME_THRESHOLD;

    /**
     * The watchdog interval equals one frame, 16,670,000 ns (16.67 ms at 60 fps). That is twice
     * the 8,335,000 ns choreographer threshold and one fifteenth of JANK_FRAME_NANO, which is 15 ×
     * 16,670,000 = 250,050,000 ns, about 250 ms.
     */
    public final static long WATCHDOG_TRACE_INTERVAL_NANO = INTERVAL_PER_FRAME_NANO;

    // 每单次主线程执行时长阀值，单位ns
    public final static long CHOREOGRAPHER_TRACE_INTERVAL_NANO = 8335000L;

    // 主线程采样间隔时长，单位ns
    public final static long TRACE_THREAD_MAX_SLEEP_TIME = CHOREOGRAPHER_TRACE_INTERVAL_NANO;

    // 主线程采样条目最大数
    public final static int TRACE_RECORD_MAX_TIMESTAMP = 100;

    // 卡顿采样堆栈最大条目数
    public final static int TRACE_RECORD_MAX_ENTRY = 1000;


    /**
     * The JVM system property woodpecker.server replaces the default base. It is read once, during
     * class initialization, so later property changes have no effect.
     */
    public static final String WOODPECKER_SERVER = System.getProperty("woodpecker.server", "http://issue-tracker.example:8080");
    /**
     * This address is fixed and does not follow the woodpecker.server property.
     */
    public static final String WOODPECKER_ACCESS_SERVER = "http://issue-tracker.example:6001/issues";
    /**
     * Each upload endpoint below is the base plus a /rest path. Overriding the property therefore
     * moves all four together, with values fixed at class load.
     */
    public static final String WOODPECKER_CLICK_AREA_MONITOR = WOODPECKER_SERVER + "/rest/uploadTouchRectInfo";
    public static final String WOODPECKER_TEXT_LENGTH_MONITOR = WOODPECKER_SERVER + "/rest/uploadTextLengthInfo";
    public static final String WOODPECKER_CRASH_REPORT_URL = WOODPECKER_SERVER + "/rest/crash";
    public static final String WOODPECKER_STARTUP_PERFORMANCE_URL = WOODPECKER_SERVER + "/rest/uploadClientStartupInfo";

}
