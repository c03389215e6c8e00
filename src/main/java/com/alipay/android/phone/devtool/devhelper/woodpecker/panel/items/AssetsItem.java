/*
 * Wraps an arbitrary object and forwards each IPanelBean call to the public method with the same
 * name and parameter types on that object. The method is looked up by reflection on every call.
 * Any failure is caught and printed, and a fallback value is returned instead. Failures include a
 * null target, a missing method, an exception inside the method, or a wrong return type.
 * newInstance builds targets from class names, and create wraps them.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mpaas.android.dev.helper.api.IPanelBean;

import java.lang.reflect.Method;

/**
 * 通过反射代理 assets 配置中声明的面板项
 */
public class AssetsItem implements IPanelBean {

    /**
     * The object that receives every call. It may be null, in which case each call falls back.
     */
    private Object target;

    private String bundleName;

    @Override
    public Drawable icon(Context context) {
        try {
            return (Drawable) target.getClass().getMethod("icon", Context.class).invoke(target, context);
        } catch (Throwable e) {
            e.printStackTrace();
            // Null when the target has no working icon(Context).
            return null;
        }
    }


    @Override
    public String title(Context context) {
        try {
            return (String) target.getClass().getMethod("title", Context.class).invoke(target, context);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onClick(Context context) {
        try {
            // A null Boolean from the target fails unboxing; that failure is caught and yields
            // false.
            return (boolean) target.getClass().getMethod("onClick", Context.class).invoke(target, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean enabled(Context context) {
        try {
            return (boolean) target.getClass().getMethod("enabled", Context.class).invoke(target, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String group() {
        try {
            return (String) target.getClass().getMethod("group").invoke(target);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Items whose target has no working group() are placed in the Other group.
        return GROUP_OTHER;
    }

    /**
     * Loads the class by name and calls its no-argument constructor. Returns null if the class is
     * missing or abstract, or has no accessible no-argument constructor.
     */
    public static Object newInstance(String klass) {
        Object instance = null;
        try {
            Class<?> aClass = Class.forName(klass);
            instance = aClass.newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return instance;
    }


    public static AssetsItem create(Object target) {
        AssetsItem assetsItem = new AssetsItem();
        assetsItem.target = target;
        return assetsItem;
    }

    /**
     * Returns this item for chaining.
     */
    public IPanelBean setBundleName(String bundleName) {
        this.bundleName = bundleName;
        return this;
    }
}
