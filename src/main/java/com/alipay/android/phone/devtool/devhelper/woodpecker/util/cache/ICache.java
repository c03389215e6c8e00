package com.alipay.android.phone.devtool.devhelper.woodpecker.util.cache;

import com.alibaba.fastjson.TypeReference;

/**
 * A small key-value cache. A null scope is the shared area; any other scope (a user id) is an
 * area of its own.
 */
public interface ICache {

    /**
     * The value stored under the key in the scope, read back as the referenced type, or null when
     * nothing (readable) is stored.
     */
    <T> T get(String scope, String key, TypeReference<T> typeReference);

    /**
     * Stores the value under the key in the scope; a null value removes the key.
     */
    void set(String scope, String key, Object value);
}
