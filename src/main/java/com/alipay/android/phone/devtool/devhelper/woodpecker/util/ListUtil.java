/*
 * Treats null and empty collections alike: isEmpty returns true for both.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import java.util.Collection;

public class ListUtil {

    public ListUtil() {
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
