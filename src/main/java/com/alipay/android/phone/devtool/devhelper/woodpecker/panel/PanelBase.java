/*
 * Shows a developer-tool panel as a full-screen dialog on the current top activity. open() builds
 * the content once: subclass view, optional padding and title bar, then onViewCreated. It places
 * the content in a FrameLayout root and shows it in a new or reused dialog. minimize() hides the
 * dialog and posts a floating notice whose callback restores it. performDispose runs from the
 * dialog's dismiss listener or directly from closeDialog; it drops the views, unregisters the
 * panel from PanelManager and calls onClose. close() also reports how long the panel was open.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.FloatNotice;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.PanelTitleBar;
import com.alipay.mobile.common.utils.DensityUtil;
import com.mpaas.android.dev.helper.MdapReport;
import com.mpaas.android.dev.helper.MdapTimer;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.Map;

/**
 * 所有panel基类
 */
public abstract class PanelBase {

    /**
     * Shared by all panels and bound to the main looper. It stays null until the first panel is
     * constructed, so getUiHandler() returns null before that.
     */
    private static Handler uiHandler = null;

    /**
     * The dialog hosting rootView. It is kept while minimized, replaced when the top activity
     * changes, and set to null when closeDialog dismisses it.
     */
    private Dialog attachDialog;

    private View contentView;

    private ViewGroup rootView;

    /**
     * Built once per panel, so the dismiss listener and closeDialog run the same performDispose.
     */
    private Runnable disposeRunnable;

    private PanelTitleBar titleBar;
    private int horizontalMargin;
    private int verticalMargin;
    private static final int defaultHMargin = 0;
    private static final int defaultVMargin = 0;
    /**
     * In dp. setDefaultStyle applies it only when the content view is first built, so it must be
     * set before that open().
     */
    private int horizontalPadding;

    private Map<String, Object> paramsMap;

    /**
     * Started on each open() and ended in reportDuring(), so the reported duration runs from the
     * latest open to close.
     */
    private MdapTimer timer = new MdapTimer();

    /**
     * Name used in the duration report. PanelManager sets it from the start bundle's title; an
     * empty value falls back to getTitleString().
     */
    private String click_item_name = null;

    /**
     * Read only when the content view is first built, so changing it later has no effect on an
     * existing view.
     */
    private boolean useDefaultStyle = true;

    private int dialogWidth = 0;
    private int dialogHeight = 0;

    public PanelBase(){
        if (uiHandler == null){
            uiHandler = new Handler(Looper.getMainLooper());
        }
        disposeRunnable = new Runnable() {
            @Override
            public void run() {
                performDispose();
            }
        };
        horizontalMargin = defaultHMargin;
        verticalMargin = defaultVMargin;
        horizontalPadding = 0;
        // onCreate is overridable and runs inside the base constructor, so a subclass override
        // runs before that subclass's own field initializers and constructor body.
        onPanelCreated();
    }

    private void onPanelCreated(){
        onCreate();
    }

    /**
     * PanelManager calls this with the start bundle before open(); the base implementation ignores
     * it.
     */
    public void performInit(Bundle bundle){
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    public void setClick_item_name(String click_item_name) {
        this.click_item_name = click_item_name;
    }

    /**
     * 获取面板标题
     *
     * @return string
     */
    protected abstract String getTitleString();

    protected boolean supportTitleBar(){
        return true;
    }

    protected void onViewCreated() {}

    /**
     * Searches only the content view, so it returns null before open() builds it and after the
     * panel is disposed.
     */
    public View findViewById(int id){
        if (contentView != null){
            return contentView.findViewById(id);
        }
        return null;
    }

    protected void onCreate(){}

    protected abstract View createContentView();

    public void open(){
        // rootView exists before createContentView, so subclasses can pass getRootView() as the
        // inflation parent and get FrameLayout layout params without attaching.
        if (rootView == null){
            rootView = new FrameLayout(WoodpeckerUtil.getApplicationContext());
        }
        // Content is built only when contentView is null, which is before the first open and after
        // a dispose. If open() runs again while the panel is live, only the dialog is reshown.
        if (contentView == null){
            contentView = createContentView();
            if (useDefaultStyle){
                setDefaultStyle(contentView);
            }
            if (supportTitleBar()){
                titleBar = createTitleBar(contentView);
            }
            initTitleBarIfExist();
            rootView.addView(contentView);
            onViewCreated();
        }
        if (attachDialog != null){
            restoreDialogIfHas();
        }else{
            createAndShowDialog();
        }
        // Restarts the timer on every open, including one that reuses an existing dialog.
        timer.startTimer();
        onOpen();
    }

    protected void setDefaultStyle(View contentView){
        // Converts horizontalPadding from dp to px. With the default 0, left and right padding are
        // zero, and top and bottom are cleared in either case.
        int defaultPadding = DensityUtil.dip2px(contentView.getContext(),horizontalPadding);
        contentView.setPadding(defaultPadding,0,defaultPadding,0);
    }

    protected PanelTitleBar createTitleBar(View rootContentView){
        PanelTitleBar titleBar = null;
        // Only a ViewGroup can hold the bar. Other content views get null, and initTitleBarIfExist
        // then does nothing.
        if (rootContentView instanceof ViewGroup){
            titleBar = new PanelTitleBar(rootContentView.getContext());
            // A ScrollView holds one child, so the bar goes in at index 0 of that child and
            // scrolls with the content; the cast requires that child to be a ViewGroup.
            if (rootContentView instanceof ScrollView){
                ViewGroup scrollChild = (ViewGroup) (((ViewGroup)rootContentView).getChildAt(0));
                scrollChild.addView(titleBar,0);
            }else{
                ((ViewGroup)rootContentView).addView(titleBar,0);
            }
        }
        return titleBar;
    }

    protected void initTitleBarIfExist(){
        if (titleBar != null){
            titleBar.setTitleText(getTitleString());
            titleBar.setMinClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minimize();
                }
            });
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            // The title text and the back button share this listener, so tapping either returns to
            // the main panel.
            View.OnClickListener backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToMainPanel();
                }
            };
            titleBar.getTitleTv().setOnClickListener(backClickListener);
            titleBar.setBackClickListener(backClickListener);
        }
    }

    public void close(){
        // If the dialog is showing, its dismiss listener handles disposal; if it is hidden,
        // closeDialog disposes directly. The duration is reported afterwards in both cases.
        closeDialog();
        reportDuring();
    }

    private void reportDuring(){
        timer.endTimer();
        long during = timer.during();
        String item_name = click_item_name;
        // Example: a panel started with a bundle that carries no title has an empty
        // click_item_name, so the report uses getTitleString(), such as "实时监控".
        if (TextUtils.isEmpty(click_item_name)){
            item_name = getTitleString();
        }
        MdapReport.dev_helper_item_time(item_name,during);
    }

    private void performDispose(){
        // Clearing rootView and contentView makes the next open() rebuild both. Removing the panel
        // from PanelManager makes a later start() of this class create a new instance.
        if (rootView != null){
            rootView.removeAllViews();
            WoodpeckerUtil.removeFromParent(rootView);
        }
        rootView = null;
        contentView = null;
        PanelManager.getInstance().remove(this);
        onClose();
    }

    public void minimize(){
        if (attachDialog != null){
            // hide() keeps the dialog, so the dismiss listener does not fire and the panel stays
            // registered. isShowing() then returns false, which closeDialog relies on.
            attachDialog.hide();
        }

        FloatNotice fn = new FloatNotice();
        // The notice carries the title and, as its callback, restoreShow, which reshows or
        // rebuilds the dialog.
        fn.type = FloatNotice.TYPE_PANEL;
        fn.aggregationType = FloatNotice.AGG_TYPE_SINGLE;
        fn.content = getTitleString();
        fn.callback = new Runnable() {
            @Override
            public void run() {
                restoreShow();
            }
        };
        EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ADD_FLOAT_NOTIFY,fn);
        onMinimize();
    }

    public void backToMainPanel(){
        // MainPanel is started before this dialog is dismissed. closeDialog is called instead of
        // close, so leaving this way reports no duration.
        if(!(this instanceof MainPanel)) {
            PanelManager.getInstance().start(MainPanel.class);
            closeDialog();
        }
    }

    public void restoreShow(){
        // Reached from the floating notice, and from PanelManager.start when a panel of this class
        // is already registered.
        restoreDialogIfHas();
        onRestoreShow();
    }

    protected void onOpen(){}

    protected void onClose(){}

    protected void onMinimize(){}

    protected void onRestoreShow(){}

    /**
     * A dialog is reused only while it belongs to the current top activity; otherwise the old one is
     * dismissed without disposing the panel and the view is moved into a new dialog on the new
     * activity.
     */
    private void restoreDialogIfHas(){
        if (attachDialog != null
                && attachDialog.getOwnerActivity() == WoodpeckerUtil.getTopActivity()){
            attachDialog.show();
        }else{
            if (attachDialog != null) {
                // The listener is cleared first, so this dismiss does not run performDispose,
                // which would null rootView before it is moved.
                attachDialog.setOnDismissListener(null);
                attachDialog.dismiss();
            }
            attachDialog = null;
            // With no top activity nothing is shown and attachDialog stays null, so the next
            // restore tries again.
            createAndShowDialog();
        }
    }

    private void createAndShowDialog(){
        try{
            Activity activity = WoodpeckerUtil.getTopActivity();
            if (activity != null && rootView != null){
                // A view can have only one parent, so rootView is detached from any old dialog
                // window before it becomes this dialog's content.
                WoodpeckerUtil.removeFromParent(rootView);
                Dialog dialog = new Dialog(activity);
                // getContext() is the dialog's theme wrapper, so the activity is kept as owner.
                dialog.setOwnerActivity(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(rootView);
                setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.panel_bg));
                dialog.show();
                // The size is set after show(). The shown window's attributes are copied and only
                // width and height change, so the panel fills the screen.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);
                // Until this listener is cleared, a dismissal by cancel or by dismiss() runs
                // performDispose.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        disposeRunnable.run();
                    }
                });

                attachDialog = dialog;
            }
        }catch (Exception ex){
            // A failure is only logged. attachDialog is assigned only after every step succeeds,
            // so after a failure it keeps its earlier value.
            DevLogger.warn(WoodpeckerConstants.TAG,ex);
        }
    }

    protected int getHorizontalMargin() {
        return horizontalMargin;
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    protected int getVerticalMargin() {
        return verticalMargin;
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    /**
     * Sets canceled-on-touch-outside to the same value. Both setters do nothing while no dialog
     * exists.
     */
    public void setCancelable(boolean cancelable){
        if (this.attachDialog != null){
            this.attachDialog.setCancelable(cancelable);
            this.attachDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        if (this.attachDialog != null){
            this.attachDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * When the dialog is not showing, for example minimized, its window is dismissed without the
     * callback and the panel is disposed directly.
     */
    private void closeDialog(){
        try{
            // A showing dialog is dismissed with its listener in place, and that listener disposes
            // the panel.
            if (this.attachDialog != null && this.attachDialog.isShowing()){
                this.attachDialog.dismiss();
                this.attachDialog = null;
            }else{
                if (this.attachDialog != null) {
                    this.attachDialog.setOnDismissListener(null);
                    this.attachDialog.dismiss();
                    this.attachDialog = null;
                }
                disposeRunnable.run();
            }
        }catch (Exception ex){
            DevLogger.warn(WoodpeckerConstants.TAG,ex);
        }
    }

    public Map<String, Object> getParams() {
        return paramsMap;
    }

    /**
     * Returns null both when the key is missing and when no parameter map is set.
     */
    public Object getParam(String key){
        if (paramsMap != null){
            return paramsMap.get(key);
        }
        return null;
    }

    protected ViewGroup getRootView() {
        return rootView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Null before open() and after dispose; otherwise the context the content view was inflated
     * with.
     */
    public Context getContext(){
        if (contentView != null){
            return contentView.getContext();
        }
        return null;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * Returns the current top activity, which may differ from the activity that owns this panel's
     * dialog until the next restore moves it.
     */
    public Activity getActivity(){
        return WoodpeckerUtil.getTopActivity();
    }

    public boolean isUseDefaultStyle() {
        return useDefaultStyle;
    }

    public void setUseDefaultStyle(boolean useDefaultStyle) {
        this.useDefaultStyle = useDefaultStyle;
    }

    public PanelTitleBar getTitleBar() {
        return titleBar;
    }
}
