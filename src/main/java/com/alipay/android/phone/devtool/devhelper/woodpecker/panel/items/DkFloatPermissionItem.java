/*
 * Gates panel clicks behind MpassToolKit's float-window permission check, forwarding to onStart
 * only when that check returns true.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.ex.helper.MpassToolKit;

/**
 * Description :需要系统悬浮窗权限的功能
 */
public abstract class DkFloatPermissionItem extends BasePanelBean {
    public DkFloatPermissionItem() {
        // Runs on every construction, using the launcher's application context rather than a
        // caller's context.
        MpassToolKit.install(LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    public boolean checkPermission(Context context){
        return MpassToolKit.checkFloatPermissionOrRequest(context);
    }

    @Override
    public boolean onClick(Context context) {
        // On failure onStart is never reached and the click reports false.
        if(!checkPermission(context)){return false;}
        return onStart(context);
    }

    /**
     * The default does nothing and returns false, so a subclass that does not override it reports
     * false even after the check passes.
     */
    protected boolean onStart(Context context) {
        return false;
    }
}
