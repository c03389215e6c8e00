/*
 * Builds the settings panel, a column of rows that each hold a Switch. Five rows keep their state
 * in CacheUtil as the strings "true" or "false". A change in any of them posts a status event
 * through EventsManager, or turns the jank-frame monitor or the float notification on or off. A
 * sixth row, the logging row, takes its start value from an MPSharedPreferenceAPI preference and
 * writes each change back to it. generalInitCheck does the shared work for every row: it reads the
 * saved state, sets the switch, and wires up the listeners.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.support.annotation.Nullable;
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
import com.mpaas.android.dev.helper.api.MPSharedPreferenceAPI;
import com.mpaas.android.dev.helper.events.EventsManager;

/**
 * @Description: setting面板
 */
public class SettingPanel extends PanelBase {

    /**
     * Row containers found in onViewCreated; generalInitCheck looks for each row's Switch among
     * the row's direct children.
     */
    private ViewGroup textLengthBox;
    private ViewGroup clickAreaBox;
    private ViewGroup accessibilityViewBox;
    private ViewGroup jankFrameBox;
    private ViewGroup floatNotifyBox;
    @Override
    protected View createContentView() {
        //使用带layoutInflater的方法填充xml的layout_xxx属性
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_setting, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return "设置";
    }

    @Override
    protected void onViewCreated() {
        // The rows must be looked up before generalInitCheck runs, because it calls findSwitch on
        // each one and so needs a non-null ViewGroup.
        clickAreaBox = (ViewGroup) findViewById(R.id.click_area_box);
        textLengthBox = (ViewGroup) findViewById(R.id.text_length_box);
        accessibilityViewBox = (ViewGroup) findViewById(R.id.accessibility_box);
        jankFrameBox = (ViewGroup) findViewById(R.id.jank_frame_box);
        floatNotifyBox = (ViewGroup) findViewById(R.id.float_notify_box);

        // Text-length checking starts off when nothing is saved; each toggle posts the new state
        // as the string "true" or "false".
        generalInitCheck(textLengthBox, false, WoodpeckerConstants.SETTING_TEXT_LENGTH_MONITOR, new CheckCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                EventsManager.getInstance().post(WoodpeckerConstants.EVENT_TEXT_LENGTH_MONITOR_STATUS_CHANGED, String.valueOf(isChecked));
            }
        });

        generalInitCheck(clickAreaBox, false, WoodpeckerConstants.SETTING_CLICK_AREA_MONITOR, new CheckCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                EventsManager.getInstance().post(WoodpeckerConstants.EVENT_CLICK_AREA_MONITOR_STATUS_CHANGED, String.valueOf(isChecked));
            }
        });

        generalInitCheck(accessibilityViewBox, false, WoodpeckerConstants.SETTING_ACCESSIBILITY_MONITOR, new CheckCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ACCESSIBILITY_VIEW_MONITOR_STATUS_CHANGED, String.valueOf(isChecked));
            }
        });

        // Unlike the rows above, this row calls SmoothMonitor directly instead of posting an
        // event.
        generalInitCheck(jankFrameBox, false, WoodpeckerConstants.SETTING_JANK_FRAME_MONITOR, new CheckCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                SmoothMonitor.getInstance().setEnabled(isChecked);
            }
        });

        // This is the only CacheUtil row whose default is on; with no saved value the float
        // notification switch starts checked.
        generalInitCheck(floatNotifyBox, true, WoodpeckerConstants.SETTING_FLOAT_NOTIFY, new CheckCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                NotifyUtil.setFloatNotifyEnabled(isChecked);
            }
        });

        //mdh日志设置
        mdh_dk_logging = (ViewGroup) findViewById(R.id.mdh_dk_logging);
        // The preference "log_info_open" counts as true when it has never been set, so logging
        // starts on by default.
        boolean checked = MPSharedPreferenceAPI.INSTANCE.booleanInDKDefault(getContext(), "log_info_open", true);
        // The start value read above is the default here, so the DK preference is only used when
        // the CacheUtil entry is empty.
        generalInitCheck(mdh_dk_logging, checked, WoodpeckerConstants.SETTING_MDH_DK_LOGGING, new CheckCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                // Writes the new switch state back to the same DK preference key that supplied its
                // start value.
                MPSharedPreferenceAPI.INSTANCE.booleanInDK(getContext(), "log_info_open", isChecked);
            }
        });

        // Runs after the listener is attached, so the DK value wins over any cached value. If the
        // cached state differs, for example cache "false" and DK true, setChecked fires the
        // listener, which writes "true" to the cache and back to DK.
        findSwitch(mdh_dk_logging).setChecked(checked);
    }

    private ViewGroup mdh_dk_logging;


    /**
     * Lets each row decide what a toggle does, while generalInitCheck handles persistence and view
     * wiring.
     */
    private interface CheckCallback {
        /**
         * check发生变化的的回调
         *
         * @param isChecked 新的选中状态
         */
        void onCheckChanged(boolean isChecked);
    }

    /**
     * Works out the start state from the cached string. An empty string gives isCheckedDef, the
     * exact string "true" gives true, and any other text gives false; for example "TRUE" gives
     * false because TextUtils.equals is case-sensitive. If the row holds no Switch, the method
     * returns before any listener is added.
     */
    private void generalInitCheck(ViewGroup viewBox, boolean isCheckedDef, final String key, final CheckCallback cb ) {

        String isCheckedStr = CacheUtil.getSharedPrefString(key);

        boolean isChecked;
        if (TextUtils.isEmpty(isCheckedStr)) {
            isChecked = isCheckedDef;
        } else {
            if (TextUtils.equals("true", isCheckedStr)) {
                isChecked = true;
            } else {
                isChecked = false;
            }
        }

        Switch sw = findSwitch(viewBox);
        if (sw == null) {
            return;
        }

        // The switch is set before its listener is attached, so this first setChecked neither
        // rewrites the cache nor calls the callback.
        sw.setChecked(isChecked);

        // A tap anywhere on the row flips the switch. That flip goes through the same change
        // listener as a direct toggle, so the cache and callback are updated in both cases.
        viewBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw.setChecked(!sw.isChecked());
            }
        });

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved as "true" or "false", the same format the parsing above reads back.
                String isCheckedStr = String.valueOf(isChecked);
                CacheUtil.putSharedPrefString(key, isCheckedStr);
                cb.onCheckChanged(isChecked);
            }
        });
    }

    @Nullable
    private Switch findSwitch(ViewGroup viewBox) {
        Switch sw = null;
        for (int i = 0; i < viewBox.getChildCount(); i++) {
            View child = viewBox.getChildAt(i);
            if (child instanceof Switch) {
                sw = (Switch) child;
                break;
            }
        }
        return sw;
    }

}
