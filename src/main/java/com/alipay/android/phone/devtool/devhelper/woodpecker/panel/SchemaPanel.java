/*
 * Shows five settings switches, each saved as the string "true" or "false" under its own
 * preference key. generalInitCheck restores each switch from its preference, or from a default
 * when nothing is stored, and makes the whole row toggle it. On each change it saves the new value
 * and then runs the setting's callback. Three callbacks post a status-changed event, one enables
 * the jank-frame SmoothMonitor, and one sets floating notifications. Only the floating-notify
 * switch defaults to on.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.SmoothMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.NotifyUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.events.EventsManager;

/**
 * schema 面板
 */
public class SchemaPanel extends PanelBase {

    private ViewGroup clickAreaBox;
    private ViewGroup textLengthBox;
    private ViewGroup accessibilityViewBox;
    private ViewGroup jankFrameBox;
    private ViewGroup floatNotifyBox;

    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(WoodpeckerUtil.getApplicationContext());
        return layoutInflater.inflate(R.layout.panel_setting, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return "设置";
    }

    @Override
    protected void onViewCreated() {
        clickAreaBox                    = (ViewGroup) findViewById(R.id.click_area_box);
        textLengthBox                   = (ViewGroup) findViewById(R.id.text_length_box);
        accessibilityViewBox             = (ViewGroup) findViewById(R.id.accessibility_box);
        jankFrameBox                    = (ViewGroup) findViewById(R.id.jank_frame_box);
        floatNotifyBox                  = (ViewGroup) findViewById(R.id.float_notify_box);

        // The event payload is the checked state as the string "true" or "false".
        generalInitCheck(textLengthBox,false,WoodpeckerConstants.SETTING_TEXT_LENGTH_MONITOR,new CheckCallback() {
            @Override
            public void onCheckChanged(boolean checked) {
                EventsManager.getInstance().post(WoodpeckerConstants.EVENT_TEXT_LENGTH_MONITOR_STATUS_CHANGED,String.valueOf(checked));
            }
        });
        generalInitCheck(clickAreaBox,false,WoodpeckerConstants.SETTING_CLICK_AREA_MONITOR,new CheckCallback() {
            @Override
            public void onCheckChanged(boolean checked) {
                EventsManager.getInstance().post(WoodpeckerConstants.EVENT_CLICK_AREA_MONITOR_STATUS_CHANGED,String.valueOf(checked));
            }
        });
        generalInitCheck(accessibilityViewBox,false,WoodpeckerConstants.SETTING_ACCESSIBILITY_MONITOR,new CheckCallback() {
            @Override
            public void onCheckChanged(boolean checked) {
                EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ACCESSIBILITY_VIEW_MONITOR_STATUS_CHANGED,String.valueOf(checked));
            }
        });
        generalInitCheck(jankFrameBox,false,WoodpeckerConstants.SETTING_JANK_FRAME_MONITOR,new CheckCallback() {
            @Override
            public void onCheckChanged(boolean checked) {
                SmoothMonitor.getInstance().setEnabled(checked);
            }
        });
        // Floating notifications default to on when no preference is stored yet; the other four
        // default to off.
        generalInitCheck(floatNotifyBox,true,WoodpeckerConstants.SETTING_FLOAT_NOTIFY,new CheckCallback() {
            @Override
            public void onCheckChanged(boolean checked) {
                NotifyUtil.setFloatNotifyEnabled(checked);
            }
        });
    }

    /**
     * Reads the preference, finds the row's switch, and wires both the row and the switch to one
     * toggle path.
     */
    private void generalInitCheck(ViewGroup viewBox,boolean initDefaultCheckedStatus,final String key,final CheckCallback cb){
        String status = CacheUtil.getSharedPrefString(key);
        final boolean checked;
        // Example: nothing stored gives the default, "true" gives checked, and "false" or any
        // other non-empty text gives unchecked.
        if (TextUtils.isEmpty(status)){
            checked = initDefaultCheckedStatus;
        }else{
            if (TextUtils.equals("true",status)){
                checked = true;
            }else{
                checked = false;
            }
        }
        Switch foundSwitch = null;
        // Only direct children are searched and the first Switch wins. A row without one gets no
        // listeners, and its setting stays as stored.
        for (int i = 0; i < viewBox.getChildCount(); i++) {
            View childView = viewBox.getChildAt(i);
            if (childView instanceof Switch){
                foundSwitch = (Switch)childView;
                break;
            }
        }

        if (foundSwitch != null){
            final Switch sw = foundSwitch;
            // Set before the listener is attached, so restoring the state neither rewrites the
            // preference nor runs the callback.
            sw.setChecked(checked);
            viewBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sw.setChecked(!sw.isChecked());
                }
            });

            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    String status = String.valueOf(isChecked);
                    // The preference is written before the callback runs, so code reading the
                    // setting from the callback gets the new value.
                    CacheUtil.putSharedPrefString(key,status);
                    cb.onCheckChanged(isChecked);
                }
            });
        }

    }


    /**
     * Per-setting action, run after the new state has been saved.
     */
    private interface CheckCallback{
        void onCheckChanged(boolean checked);
    }

}
