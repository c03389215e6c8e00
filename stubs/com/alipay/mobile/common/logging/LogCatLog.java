// Stand-in for the host's LogCatLog: writes to android.util.Log.
package com.alipay.mobile.common.logging;

import android.util.Log;

public class LogCatLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
