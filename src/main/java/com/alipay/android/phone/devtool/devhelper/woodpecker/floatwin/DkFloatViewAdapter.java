/*
 * Adapts a BaseFloatPage, whose class is chosen through a Bundle, into a panel. performInit must
 * run first: it instantiates the page, gives it the bundle and tag, and closes the panel when the
 * page's title bar reports a hide. createContentView and getTitleString then rely on that page for
 * the view and the title.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.os.Bundle;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelBase;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.api.Constrants;
import com.mpaas.android.ex.helper.ui.base.BaseFloatPage;

public class DkFloatViewAdapter extends PanelBase {
    private BaseFloatPage page;

    public DkFloatViewAdapter() {
    }

    @Override
    protected View createContentView() {
        page.performCreate(WoodpeckerUtil.getApplicationContext());
        return page.getRootView();
    }

    /**
     * Uses the class's accessible no-argument constructor; if access or instantiation fails, the
     * stack trace is printed and null is returned.
     */
    private BaseFloatPage instancePage(Class pageClass) {
        BaseFloatPage page = null;
        try {
            page = (BaseFloatPage) pageClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return page;
    }

    @Override
    protected String getTitleString() {
        return Constrants.title(page.getBundle());
    }

    @Override
    protected void onClose() {
        super.onClose();
    }

    @Override
    public void performInit(Bundle bundle) {
        page = instancePage(Constrants.target(bundle));
        page.setBundle(bundle);
        page.setTag(Constrants.tag(bundle));
        page.setDefaultTitleClick(new BaseFloatPage.OnTitleClickListener() {
            @Override
            public void onShowPage() {
            }

            @Override
            public void onHidePage() {
                close();
            }

        });
    }
}
