// Stand-in for the host framework's registry of interceptors that every RPC call passes through.
package com.alipay.mobile.common.rpc.ext;

import com.alipay.mobile.common.rpc.RpcInterceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RpcCommonInterceptorManager {

    private static final RpcCommonInterceptorManager INSTANCE = new RpcCommonInterceptorManager();

    private final List<RpcInterceptor> interceptors = new CopyOnWriteArrayList<RpcInterceptor>();

    public static RpcCommonInterceptorManager getInstance() {
        return INSTANCE;
    }

    public void addInterceptor(RpcInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public void removeInterceptor(RpcInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /**
     * The interceptors in the order they were added; a live view that is safe to iterate while
     * others add or remove.
     */
    public List<RpcInterceptor> getInterceptors() {
        return interceptors;
    }
}
