/*
 * Hooks that DevRpcInvoker runs around an RPC call: before it, on its result, and on an
 * RpcException.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.reflect.Method;

interface DevInterceptor {
    /**
     * Returning true stops later interceptors' preHandle, but the RPC itself still runs.
     */
    boolean preHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, RpcInvokeContext invokeContext) throws RpcException;

    /**
     * The returned value is what the next interceptor receives; null counts as having no result.
     */
    Object postHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, RpcInvokeContext invokeContext, Object result) throws RpcException;

    /**
     * Returning true swallows the exception and skips later interceptors.
     */
    boolean exceptionHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, RpcInvokeContext invokeContext, RpcException ex) throws RpcException;
}
