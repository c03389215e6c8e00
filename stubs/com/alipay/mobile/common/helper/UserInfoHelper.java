// Stand-in for the host's UserInfoHelper: the signed-in user, set by the host (setLogonId); no
// user until then.
package com.alipay.mobile.common.helper;

import com.alipay.mobile.framework.MicroApplicationContext;

public class UserInfoHelper {
    private static final UserInfoHelper INSTANCE = new UserInfoHelper();

    private volatile UserInfo userInfo;

    public static UserInfoHelper getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public UserInfo getUserInfo(MicroApplicationContext context) {
        return userInfo;
    }

    /** Host side: signs a user in (a blank id or null signs out). */
    public void setLogonId(String logonId) {
        userInfo = logonId == null || logonId.trim().length() == 0 ? null : new UserInfo(logonId);
    }

    public static class UserInfo {
        private final String logonId;

        public UserInfo(String logonId) {
            this.logonId = logonId;
        }

        public String getLogonId() {
            return logonId;
        }
    }
}
