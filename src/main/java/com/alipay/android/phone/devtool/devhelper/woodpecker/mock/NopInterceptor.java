/*
 * Implements DevInterceptor with no behaviour of its own: both boolean hooks answer false, and
 * postHandle hands back the result it is given.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.reflect.Method;

public class NopInterceptor implements DevInterceptor {
    @Override
    public boolean preHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] params, RpcInvokeContext invokeContext) {
        return false;
    }

    @Override
    public Object postHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] params, RpcInvokeContext invokeContext, Object nextHandleResult) {
        // The downstream result passes through unchanged, so this interceptor leaves the returned
        // value as it is.
        return nextHandleResult;
    }

    @Override
    public boolean exceptionHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] params, RpcInvokeContext invokeContext, RpcException e) {
        return false;
    }
}
