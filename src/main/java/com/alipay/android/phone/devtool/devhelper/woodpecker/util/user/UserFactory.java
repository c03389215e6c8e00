package com.alipay.android.phone.devtool.devhelper.woodpecker.util.user;

import com.alipay.mobile.common.helper.UserInfoHelper;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * The current user as the host reports it.
 */
public final class UserFactory {

    private UserFactory() {
    }

    /**
     * The logon id of the signed-in user, or "" when nobody is signed in.
     */
    public static String userId() {
        // A missing helper or agent gives "" just as a signed-out user does. For CacheFactory an
        // empty id is a blank scope, so user-scoped reads and writes do nothing.
        UserInfoHelper helper = UserInfoHelper.getInstance();
        LauncherApplicationAgent agent = LauncherApplicationAgent.getInstance();
        if (helper == null || agent == null) {
            return "";
        }
        UserInfoHelper.UserInfo userInfo = helper.getUserInfo(agent.getMicroApplicationContext());
        if (userInfo == null || userInfo.getLogonId() == null) {
            return "";
        }
        return userInfo.getLogonId();
    }
}
