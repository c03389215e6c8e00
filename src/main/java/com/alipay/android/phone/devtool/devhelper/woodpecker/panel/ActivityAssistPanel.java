/*
 * Shows details of the foreground activity: the top app id, the activity's class name and its
 * intent extras, all in one text view. The text is filled when the panel opens and again on each
 * activity-resume event, so it follows the activity that resumed last. Event listening starts in
 * onCreate and ends in onClose.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;

import java.lang.ref.WeakReference;

/**
 * activity辅助功能面板
 */
public class ActivityAssistPanel extends PanelBase implements IEventReceiver {

    private TextView contentTv;

    @Override
    protected void onCreate() {
        // Subscribes only to the activity-resume event, delivered in the ui thread mode so onEvent
        // can update contentTv directly. The unRegister call in onClose undoes this subscription.
        EventsManager.getInstance().register(this, EventsThreadMode.ui, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_activity_assist, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return "activity辅助";
    }

    @Override
    protected void onViewCreated() {
        contentTv = (TextView) findViewById(R.id.content_text);
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        // The top activity is checked for null first, because showActivityInfo reads its class and
        // intent without a check.
        if (WoodpeckerUtil.getTopActivity() != null) {
            showActivityInfo(WoodpeckerUtil.getTopActivity());
        }
    }

    @Override
    public void onEvent(String eventCode, Object eventObj) {
        if (TextUtils.equals(eventCode, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME)) {
            // The resume event carries the activity wrapped in a WeakReference, so it is unwrapped
            // before formatting.
            WeakReference<Activity> activityWeakReference = (WeakReference<Activity>) eventObj;
            Activity act = activityWeakReference.get();
            showActivityInfo(act);
        }
    }

    private void showActivityInfo(Activity act) {
        StringBuilder sb = new StringBuilder();
        sb.append("appId:\n");
        String appId = WoodpeckerUtil.getTopAppId();
        // A missing app id is shown as the literal text "[null]".
        if (appId == null) appId = "[null]";
        sb.append(appId).append("\n\n");
        sb.append("viewId(activity名称):\n");
        sb.append(act.getClass().getName()).append("\n\n");
        sb.append("intent入参:\n");
        // The extras of the activity's launch intent are turned into text by formatBundleString.
        // The whole report then replaces the earlier content in one setText call.
        sb.append(WoodpeckerUtil.formatBundleString(act.getIntent().getExtras()));
        contentTv.setText(sb.toString());
    }

    @Override
    public void onClose() {
        EventsManager.getInstance().unRegister(this);
    }
}
