package com.alipay.android.phone.devtool.devhelper.woodpecker.util.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.utils.DevLogger;

/**
 * Builds the cache used by CacheUtil: it is kept through CacheUtil's plain shared-preference
 * strings. Strings are kept as they are (so CacheUtil.getSharedPrefString reads a
 * string put with putCache), any other value as its JSON text. A user scope prefixes the key with
 * "userId_", as CacheUtil does for user settings.
 */
public final class CacheFactory {
    private CacheFactory() {
    }

    /**
     * A new instance on each call. It holds no state, so all instances read and write the same
     * stored values.
     */
    public static ICache factory() {
        return new SharedPreferencesCache();
    }

    private static final class SharedPreferencesCache implements ICache {

        /**
         * Null for a blank user scope: nothing is read or stored without a user.
         */
        private static String keyOf(String scope, String key) {
            // A null scope is the shared area and uses the key unchanged. A user scope prefixes
            // it: scope "u1" with key "k" gives "u1_k".
            if (scope == null) {
                return key;
            }
            // A scope of only whitespace counts as blank, like "".
            if (TextUtils.isEmpty(scope.trim())) {
                return null;
            }
            return scope + "_" + key;
        }

        @Override
        public <T> T get(String scope, String key, TypeReference<T> typeReference) {
            String prefKey = keyOf(scope, key);
            if (prefKey == null) {
                return null;
            }
            String stored = CacheUtil.getSharedPrefString(prefKey);
            if (stored == null) {
                return null;
            }
            // Only exactly String.class comes back raw. Any other type, Object included, goes
            // through the JSON parse.
            if (typeReference.getType() == String.class) {
                // Safe cast: T is String here.
                return (T) stored;
            }
            try {
                return JSON.parseObject(stored, typeReference);
            } catch (RuntimeException e) {
                // Text that does not parse as the type reads as nothing stored.
                DevLogger.warn(WoodpeckerConstants.TAG, "cache value of " + prefKey + " is not readable: " + e);
                return null;
            }
        }

        @Override
        public void set(String scope, String key, Object value) {
            String prefKey = keyOf(scope, key);
            if (prefKey == null) {
                return;
            }
            // A null value removes the key.
            CacheUtil.putSharedPrefString(prefKey, value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
        }
    }
}
