/*
 * Posts a float notice event through EventsManager when float notifications are enabled. The flag
 * is read once from the shared-preference setting, where anything but the string "false" (a
 * missing value included) means enabled, and is then cached. setFloatNotifyEnabled replaces the
 * cached value without writing the setting.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.model.FloatNotice;
import com.mpaas.android.dev.helper.events.EventsManager;

public class NotifyUtil {

    private static Boolean floatNotifyEnabled = null;

    public static void notifyFloatIfEnable(String type, String url, String desc) {
        if(floatNotifyEnabled == null) {
            floatNotifyEnabled = !TextUtils.equals("false", CacheUtil.getSharedPrefString(WoodpeckerConstants.SETTING_FLOAT_NOTIFY));
        }
        if(floatNotifyEnabled) {
            FloatNotice fn = new FloatNotice();
            fn.type = type;
            fn.schema = url;
            fn.content = desc;
            fn.aggregationType = FloatNotice.AGG_TYPE_SINGLE_WITH_COUNT;
            EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ADD_FLOAT_NOTIFY, fn);
        }
    }

    public static void setFloatNotifyEnabled(boolean enabled) {
        floatNotifyEnabled = enabled;
    }

}
