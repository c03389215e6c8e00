/*
 * Builds toasts through the AntUI toast class by reflection, so AntUI needs no compile-time
 * reference here.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

import android.content.Context;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AntToast implements IDevToast {

    @Override
    public Toast makeToast(Context context, int resId, String text, int duration) {
        // The lookup names the declared parameter types: Context and primitive ints.
        Method method = ReflectUtils.getMethod("com.alipay.mobile.antui.basic.AUToast", "makeToast", Context.class, int.class, String.class, int.class);
        try {
            // The target is static, hence the null receiver; an access failure or a throw inside
            // makeToast is printed and null is returned.
            return (Toast) method.invoke(null, context,resId,text,duration);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
