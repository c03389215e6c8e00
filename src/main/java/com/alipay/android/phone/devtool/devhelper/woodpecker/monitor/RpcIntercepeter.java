/*
 * Attaches an RpcRecordInterceptor to the RPC framework's RpcCommonInterceptorManager and detaches
 * it again. It does nothing when that class cannot be loaded.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.RpcRecordInterceptor;
import com.alipay.mobile.common.rpc.ext.RpcCommonInterceptorManager;

/**
 * 用于将RpcRecordInterceptor绑定到Alipay容器的各个RPC请求事件回调上。
 */
public class RpcIntercepeter {
    public static void onStart(RpcRecordInterceptor interceptor) {
        if (isEnabled()) {
            RpcCommonInterceptorManager.getInstance().addInterceptor(interceptor);
        }
    }

    public static void onStop(RpcRecordInterceptor interceptor) {
        if (isEnabled()) {
            RpcCommonInterceptorManager.getInstance().removeInterceptor(interceptor);
        }
    }

    public static boolean isEnabled() {
        boolean enable = false;
        try {
            // Class.forName throws rather than returning null when the class is absent, so the
            // catch is what yields false. The lookup repeats on every call.
            if (Class.forName("com.alipay.mobile.common.rpc.ext.RpcCommonInterceptorManager") != null) {
                enable = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return enable;
    }
}
