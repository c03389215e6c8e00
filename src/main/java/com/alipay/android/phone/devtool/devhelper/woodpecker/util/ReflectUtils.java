/*
 * Finds a public method, inherited ones included, by class name and signature. An empty class
 * name, or any printed failure while loading the class or finding the method, gives null.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Method getMethod(String classStr, String methodStr, Class<?>... parameterTypes) {
        Method method = null;
        if (!TextUtils.isEmpty(classStr)) {
            try {
                Class clz = Class.forName(classStr);
                method = clz.getMethod(methodStr, parameterTypes);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return method;
    }
}
