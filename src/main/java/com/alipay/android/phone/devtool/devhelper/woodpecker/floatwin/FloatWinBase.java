/*
 * Base for overlay windows that live inside the decor view of whichever activity is in front. open
 * registers for activity lifecycle events, attaches to the top activity and starts a timer. After
 * that, each resumed activity re-attaches the window and each destroyed one detaches it, so a
 * single content view, built once, moves between activities. Attaching adds a tagged host
 * FrameLayout to the decor view and re-parents the content into it. close detaches, unregisters,
 * drops the window from FloatWinManager and reports the elapsed time, while subclasses supply the
 * host tag and content and may hook onCreate, onAttach, onDetach and onDestroy.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.MdapReport;
import com.mpaas.android.dev.helper.MdapTimer;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 浮动窗口
 */
public abstract class FloatWinBase implements IEventReceiver {
    private View contentView;

    /**
     * Held weakly so an open window does not keep a finished activity reachable; getActivity
     * returns null once the activity is collected.
     */
    private WeakReference<Activity> hostActivityRef;

    private HashMap<String, String> params;

    private MdapTimer timer = new MdapTimer();
    /**
     * Initialized before the constructor body runs, so subclasses can already post to it from
     * onCreate.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    public static final String PARAM_EXCLUDE = "exclude";
    public static final String PARAM_PERMANENT = "permanent";

    private String[] events = new String[] {
            WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_CREATE, // 三个事件处理窗口重新attach时的绑定位置
            WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME,
            WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_DESTROY
    };

    /**
     * onCreate runs here, inside the superclass constructor, before any subclass field initializer
     * or constructor body.
     */
    public FloatWinBase() {
        onFloatWindowCreated();
    }

    private void onFloatWindowCreated() {
        onCreate();
    }

    protected void onCreate() {

    }

    protected Handler getUiHandler() {
        return uiHandler;
    }

    protected abstract String getHostTag();

    protected abstract View createContentView(ViewGroup root);

    protected void onContentViewCreated() {
    }

    protected View createHostView() {
        View v = new FrameLayout(WoodpeckerUtil.getApplicationContext());
        v.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }

    protected FrameLayout.LayoutParams createHostViewLayoutParams(Activity context) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
            .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.NO_GRAVITY;
        return flp;
    }

    /**
     * Visibility can only be toggled once a content view exists; until then, show tries to attach
     * to an activity instead.
     */
    public void show() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            attachIfNot();
        }
    }

    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(String eventName, Object data) {
        if (TextUtils.equals(eventName, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_CREATE)) {
            //ignore
        } else if (TextUtils.equals(eventName, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME)) {
            // Event data is a weak reference to the activity. A collected reference yields null,
            // which attach logs and ignores and which detach treats as no host found.
            Activity act = ((WeakReference<Activity>) data).get();
            attach(act);
        } else if (TextUtils.equals(eventName, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_DESTROY)) {
            Activity act = ((WeakReference<Activity>) data).get();
            detach(act);
        }
    }

    public void open(HashMap<String, String> params) {
        EventsManager.getInstance().register(this, EventsThreadMode.ui, events); // 窗口生命周期内注册
        this.params = params;
        // A name set earlier through setClick_item_name takes precedence over the one in params.
        if (click_item_name == null && params != null) {
            click_item_name = params.get(FLOATWINDOWNAME);
        }

        attach(WoodpeckerUtil.getTopActivity());
        timer.startTimer();
    }

    public void close() {
        // 注销事件
        // 移除绘图的树枝
        Activity act = getActivity();
        if (act != null) {
            detach(act);
        }
        // Unregistering after detach stops lifecycle events from re-attaching the window, and
        // onDestroy runs last so subclasses see a fully detached window.
        EventsManager.getInstance().unRegister(this, events);
        FloatWinManager.getInstance().remove(this);
        onDestroy();
    }

    protected void onAttach(Activity context) {

    }

    protected void onDetach(Activity context) {

    }

    protected void onDestroy() {
        reportDuring();
    }

    private void reportDuring() {
        timer.endTimer();
        long during = timer.during();
        // Reports the time between open and close under the item name, which is null if neither
        // params nor the setter supplied one.
        MdapReport.dev_helper_item_time(click_item_name, during);
    }

    public View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    /**
     * 如果没有attach到前台的窗口上，那么把它attach上去.
     */
    protected void attachIfNot() {
        // When the window is not attached, the last recorded activity is preferred, and the top
        // activity is used only if none is held.
        if (!isAttached()) {
            Activity context = getActivity();
            if (context == null) { // 自动看到用户关心的窗口上来
                context = WoodpeckerUtil.getTopActivity();
            }
            attach(context);
        }
    }

    /**
     * attach到指定的Activity窗口上,方便展示操作
     * 聚合了视图
     *
     * @param context
     */
    public void attach(Activity context) {
        if (context == null) {
            DevLogger.debug(WoodpeckerConstants.TAG, getClass().getSimpleName() + " attach failed for context null");
            return;
        }
        // Activities whose canonical class name contains this package fragment are skipped, and no
        // host view is added to them.
        if(context.getClass().getCanonicalName().contains("devhelper.woodpecker.ui"))
            return;
        // 插入宿主树枝
        addHostView(context);
        // 声明表达树枝
        ViewGroup host = findHostView(context);

        if (host != null) {
            hostActivityRef = new WeakReference<>(context);
            // The content view is created once, with the first host as inflation parent, and is
            // reused for every later activity.
            if (contentView == null) {
                contentView = createContentView(host);
                onContentViewCreated();
            }

            if (contentView != null) {
                // Re-parenting happens only when the content is outside this host, so resuming the
                // same activity again neither re-adds the content nor calls onAttach again.
                if (contentView.getParent() == null
                    || contentView.getParent() != host) {
                    WoodpeckerUtil.removeFromParent(contentView);
                    addToHostView(host, contentView);
                    host.invalidate();
                    onAttach(context);
                }
            }
        }
    }

    public synchronized void detach(Activity context) {
        // Removes the content only if it sits in this activity's host, then removes the host;
        // hostActivityRef is left unchanged.
        ViewGroup vg = findHostView(context);
        if (vg != null) {
            removeFromHostView(vg, contentView);
            removeHostView(context);
            onDetach(context);
        }
    }

    private boolean isAttached() {
        // All three conditions must hold: a built content view, a parent for it, and a recorded
        // activity that is still reachable.
        return contentView != null && contentView.getParent() != null && getActivity() != null;
    }

    private void addHostView(Activity context) {
        try {
            View decorView = context.getWindow().getDecorView();
            if (decorView instanceof FrameLayout) {
                FrameLayout fr = (FrameLayout) decorView;
                // Requires at least one existing child, so the appended host lands at index 1 or
                // later, where findHostView looks.
                if (fr.getChildCount() > 0) {
                    View contextHostView = findHostView(context);
                    // Each activity gets at most one host per tag; an existing host is reused.
                    if (contextHostView == null) {
                        View hostView = createHostView();
                        hostView.setTag(getHostTag());

                        FrameLayout.LayoutParams flp = createHostViewLayoutParams(context);
                        hostView.setClickable(false);
                        hostView.setFocusable(false);
                        fr.addView(hostView, flp);

                        // Moved to the last child index so it draws above the activity content.
                        hostView.bringToFront();
                    }
                }
            }

        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }
    }

    private void removeHostView(Activity context) {
        if (context == null) {
            return;
        }
        try {
            View decorView = context.getWindow().getDecorView();
            if (decorView instanceof FrameLayout) {
                FrameLayout fr = (FrameLayout) decorView;
                if (fr.getChildCount() > 0) {
                    View hostView = findHostView(context);
                    if (hostView != null) {
                        WoodpeckerUtil.removeFromParent(hostView);
                    }
                }
            }
        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }
    }

    protected final ViewGroup findHostView(Activity context) {

        if (context != null && context.getWindow() != null) {
            View decorView = context.getWindow().getDecorView();
            if (decorView instanceof FrameLayout) {
                FrameLayout fr = (FrameLayout) decorView;
                // the host view is never the first child of the decor view
                if (fr.getChildCount() < 2) {
                    return null;
                }
                // Returns the first child from index 1 whose String tag equals getHostTag(), so
                // windows with different tags keep separate hosts in the same activity.
                for (int i = 1; i < fr.getChildCount(); i++) {
                    View v = fr.getChildAt(i);
                    if (v != null && v.getTag() instanceof String) {
                        if (TextUtils.equals(getHostTag(), (String) v.getTag())) {
                            return (ViewGroup) v;
                        }
                    }
                }

            }
        }

        return null;
    }

    private void addToHostView(ViewGroup hostView, View target) {
        hostView.addView(target);
    }

    private void removeFromHostView(ViewGroup hostView, View target) {
        if (target.getParent() != null && target.getParent() == hostView) {
            WoodpeckerUtil.removeFromParent(target);
        }
    }

    protected Activity getActivity() {
        return hostActivityRef != null ? hostActivityRef.get() : null;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isPermanent() {
        // Only the exact string "true" under the permanent key counts; such windows survive
        // FloatWinManager's exclusive starts.
        return this.params != null && TextUtils.equals("true", this.params.get(PARAM_PERMANENT));
    }

    /**
     * 统计点击的item
     */
    private String click_item_name;

    public void setClick_item_name(String click_item_name) {
        this.click_item_name = click_item_name;
    }

    private static final String FLOATWINDOWNAME = "floatWindowName";

    /**
     * Writes the title under the floatWindowName key that open reads. A null or empty title leaves
     * the map unchanged, and the same map is returned.
     */
    public static Map<String, String> addFloatWinName(Map<String, String> map, String title) {
        if (!TextUtils.isEmpty(title)) {
            map.put(FLOATWINDOWNAME, title);
        }
        return map;
    }
}
