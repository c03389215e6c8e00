// Stand-in for the host framework's SchemeService: routes a scheme URI inside the app.
package com.alipay.mobile.framework.service.common;

import android.net.Uri;

public interface SchemeService {
    /** Returns true when the URI was routed (an app was asked to start). */
    boolean process(Uri uri);
}
