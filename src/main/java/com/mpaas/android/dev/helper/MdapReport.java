/*
 * Builds string-keyed parameter maps for developer-panel events and passes each to the
 * DevMasLoggerClient singleton's mdapLogging under a fixed event id. Each method is a standalone
 * static call with no shared state.
 */
package com.mpaas.android.dev.helper;

import android.text.TextUtils;

import com.mpaas.android.dev.helper.logging.utils.DevMasLoggerClient;

import java.util.HashMap;
import java.util.Map;

public class MdapReport {
    /**
     * 面板选择项点击
     */
    public static void reportOnItemClick(String click_item_name, String click_item_group, boolean click_item_enabled) {
        Map<String, String> maps = new HashMap<>();
        maps.put("click_item_name", click_item_name);
        maps.put("click_item_group", click_item_group);
        // The flag is sent as "1" or "0", not as "true" or "false".
        maps.put("click_item_enabled", String.valueOf(click_item_enabled ? 1 : 0));
        DevMasLoggerClient.getInstance().mdapLogging("dev_helper_item_click", maps);
    }

    /**
     * 打开面板
     */
    public static void dev_helper_active(){
        DevMasLoggerClient.getInstance().mdapLogging("dev_helper_active", new HashMap<String, String>());
    }

    /**
     * 面板选择项耗时
     */
    public static void dev_helper_item_time(String click_item_name, long itemTimeMillis) {
        // Nothing is logged for a null or empty name or for a zero or negative duration.
        if(TextUtils.isEmpty(click_item_name) || itemTimeMillis <=0 ){
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Integer division reports whole seconds, so 1999 ms becomes "1" and 999 ms becomes "0".
        map.put("dev_helper_item_time",  String.valueOf(itemTimeMillis/1000));
        map.put("click_item_name", click_item_name);
        DevMasLoggerClient.getInstance().mdapLogging("dev_helper_item_time", map);
    }


}
