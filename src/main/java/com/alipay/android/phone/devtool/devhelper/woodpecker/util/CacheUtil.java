/*
 * Reads and writes woodpecker settings in two stores: an ICache obtained from CacheFactory, and
 * the SharedPreferences file named by SETTING_INFOS, fetched from LauncherApplicationAgent on each
 * call. User-scoped variants take the current userId from UserFactory, either as the cache scope
 * or as a key prefix joined by an underscore, so key "mode" for user "u1" becomes "u1_mode". The
 * shared-preference accessors swallow exceptions and report failure as null or false, except
 * getSharedPrefLong.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.TypeReference;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.cache.CacheFactory;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.cache.ICache;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.user.UserFactory;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public final class CacheUtil {
    private static final String SETTING_INFOS = "woodpeckerStateSharedDataStore";
    private static ICache sICache;

    private static void init() {
        // Called at the start of each cache accessor, so sICache is replaced with whatever
        // CacheFactory returns each time rather than kept from a first call.
        sICache = CacheFactory.factory();
    }

    /**
     * The current userId is used as the cache scope.
     */
    public static <T> T getUserCache(String key, TypeReference<T> typeReference) {
        init();
        String userId = UserFactory.userId();
        return sICache.get(userId, key, typeReference);
    }

    public static <T> T getCache(String key, TypeReference<T> typeReference) {
        init();
        // The null scope is the one putCache writes to, so these two pair up; getUserCache reads a
        // per-user scope instead.
        return sICache.get(null, key, typeReference);
    }

    public static void putCache(String key, Object val) {
        init();
        sICache.set(null, key, val);
    }

    /**
     * The current userId is prepended to the key; falls back to the plain key on error.
     */
    public static String getUserSharedPrefString(String key) {
        String val = null;
        try {
            String userId = UserFactory.userId();
            // A blank or missing userId returns null directly without trying the plain key; only
            // an exception takes the fallback below.
            if (StringUtils.isNotBlank(userId)) {
                SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
                val = sharedPref.getString(userId + "_" + key, null);
            }
        } catch (Exception exp) {
            try {
                SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
                val = sharedPref.getString(key, null);
            } catch (Exception exp2) {
            }
        }
        return val;
    }

    public static String getSharedPrefString(String key) {
        String val = null;
        try {
            SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
            val = sharedPref.getString(key, null);
        } catch (Exception exp) {
        }
        return val;
    }

    /**
     * The current userId is prepended to the key; nothing is stored without a user.
     */
    public static boolean putUserSharedPrefString(String key, String value) {
        boolean success = false;
        String userId = UserFactory.userId();
        // Returns false without writing when there is no user, and also when the preferences
        // access throws.
        if (!StringUtils.isBlank(userId)) {
            key = userId + "_" + key;
            try {
                SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(
                    SETTING_INFOS, Context.MODE_PRIVATE);
                // commit writes synchronously, so success means the write reached the disk.
                success = sharedPref.edit().putString(key, value).commit();
            } catch (Exception exp) {
            }
        }
        return success;
    }

    public static boolean putSharedPrefString(String key, String value) {
        boolean success = false;
        try {
            SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(
                SETTING_INFOS, Context.MODE_PRIVATE);
            success = sharedPref.edit().putString(key, value).commit();
        } catch (Exception exp) {
        }
        return success;

    }

    public static boolean putSharedPrefLong(String key, long value) {
        boolean success = false;
        try {
            SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(
                SETTING_INFOS, Context.MODE_PRIVATE);
            // apply queues the write asynchronously, so true only means the edit was queued, not
            // that it reached disk.
            sharedPref.edit().putLong(key, value).apply();
            success = true;
        } catch (Exception exp) {
        }
        return success;
    }

    public static long getSharedPrefLong(String key) {

        SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        // A missing key reads as 0; unlike the other accessors, nothing here is caught, so a
        // failure getting the preferences reaches the caller.
        return sharedPref.getLong(key, 0);
    }

}
