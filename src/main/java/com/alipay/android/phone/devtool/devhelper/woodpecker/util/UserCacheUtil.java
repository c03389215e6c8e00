/*
 * Holds one static key-value method whose body is empty, so calls change nothing.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

public class UserCacheUtil {

    public static void putSharedPrefString(String key, String value) {
    }
}
