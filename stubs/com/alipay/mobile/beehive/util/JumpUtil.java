// Stand-in for the host's JumpUtil: hands a scheme URL to the registered SchemeService.
package com.alipay.mobile.beehive.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.SchemeService;

public class JumpUtil {

    public static boolean processSchema(String url) {
        if (TextUtils.isEmpty(url) || LauncherApplicationAgent.getInstance() == null) {
            return false;
        }
        SchemeService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(SchemeService.class.getName());
        return service != null && service.process(Uri.parse(url));
    }
}
