// Stand-in for the host framework's RPC interceptor contract, run by RpcInvoker around each call
// (see RpcCommonInterceptorManager). Returning true from a hook means "handled here": preHandle
// true skips the gateway and answers resultHolder's value, exceptionHandle true swallows the
// exception and answers resultHolder's value, postHandle true stops the later postHandles.
package com.alipay.mobile.common.rpc;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

public interface RpcInterceptor {

    boolean preHandle(Object proxy, ThreadLocal<Object> resultHolder, byte[] response, Class<?> iface,
                      Method method, Object[] params, Annotation annotation,
                      ThreadLocal<Map<String, Object>> contextHolder) throws RpcException;

    boolean postHandle(Object proxy, ThreadLocal<Object> resultHolder, byte[] response, Class<?> iface,
                       Method method, Object[] params, Annotation annotation) throws RpcException;

    boolean exceptionHandle(Object proxy, ThreadLocal<Object> resultHolder, byte[] response, Class<?> iface,
                            Method method, Object[] params, RpcException exception, Annotation annotation)
            throws RpcException;
}
