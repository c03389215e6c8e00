/*
 * Adapts a BaseFloatPage to the FloatWinBase floating-window lifecycle. The page's tag becomes the
 * host tag, its root view becomes the window content, and detaching the window destroys the page.
 * Both setters return the adapter for chaining. They must be called before the window asks for its
 * tag or content, because the overrides use the page and the Context without null checks.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.dkadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinBase;
import com.mpaas.android.ex.helper.ui.base.BaseFloatPage;

/**
 *  DkFloatPage 适配器
 */
public class DkFloatAdapter extends FloatWinBase {
    protected BaseFloatPage dkFloatPage;
    protected Context context;


    public BaseFloatPage getDkFloatPage() {
        return dkFloatPage;
    }

    public DkFloatAdapter setDkFloatPage(BaseFloatPage dkFloatPage) {
        this.dkFloatPage = dkFloatPage;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public DkFloatAdapter setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    protected String getHostTag() {
        return dkFloatPage.getTag();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // The page is created with the stored Context before its root view is read, so the view
        // exists when it is returned.
        dkFloatPage.performCreate(context);
        return dkFloatPage.getRootView();
    }


    @Override
    protected void onDetach(Activity context) {
        // The page is torn down before the base class finishes detaching.
        dkFloatPage.performDestroy();
        super.onDetach(context);
    }


}
