/*
 * Holds one panel entry described in JSON by a class name and a bundle name. Static helpers parse
 * one object or an array with fastjson, and proxy turns a parsed entry into an IPanelBean. Empty
 * input gives an empty bean or an empty list instead of calling the parser.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AssetsItem;
import com.mpaas.android.dev.helper.api.IPanelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: JSON描述的面板入口（类名与bundle名）
 */

public class DevJsonBean {
    private String className;
    private String bundleName;

    /**
     * For empty or null JSON it returns a new bean whose fields are both null; otherwise it
     * returns whatever JSON.parseObject produces.
     */
    public static DevJsonBean form(String json) {
        DevJsonBean bean = new DevJsonBean();
        if (!TextUtils.isEmpty(json)) {
            bean = JSON.parseObject(json, DevJsonBean.class);
        }
        return bean;
    }

    /**
     * For empty input it returns an empty ArrayList; otherwise it returns the list that fastjson
     * builds.
     */
    public static List<DevJsonBean> formArray(String json) {
        List<DevJsonBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            list = JSON.parseArray(json,DevJsonBean.class);
        }
        return list;
    }

    /**
     * Passes className to AssetsItem.newInstance and wraps the resulting object with
     * AssetsItem.create, then sets bundleName on the returned IPanelBean.
     */
    public static IPanelBean proxy(DevJsonBean form) {
        Object instance = AssetsItem.newInstance(form.getClassName());
        return AssetsItem.create(instance).setBundleName(form.getBundleName());
    }

    public String getClassName() {
        return className;
    }

    /**
     * The setters return this so fields can be chained.
     */
    public DevJsonBean setClassName(String className) {
        this.className = className;
        return this;
    }

    public String getBundleName() {
        return bundleName;
    }

    public DevJsonBean setBundleName(String bundleName) {
        this.bundleName = bundleName;
        return this;
    }
}
