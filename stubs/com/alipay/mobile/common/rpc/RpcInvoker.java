// Stand-in for the host framework's RPC invoker: runs the interceptors of
// RpcCommonInterceptorManager around the gateway call of one facade method (see RpcInterceptor
// for what their results mean).
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.rpc.ext.RpcCommonInterceptorManager;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.service.annotation.OperationType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RpcInvoker {

    private final RpcFactory rpcFactory;

    private final ThreadLocal<Object> resultHolder = new ThreadLocal<Object>();

    private final ThreadLocal<Map<String, Object>> contextHolder = new ThreadLocal<Map<String, Object>>();

    public RpcInvoker(RpcFactory rpcFactory) {
        this.rpcFactory = rpcFactory;
    }

    public Object invoke(Object proxy, Class<?> iface, Method method, Object[] args,
                         InnerRpcInvokeContext invokeContext) throws RpcException {
        OperationType operationType = method.getAnnotation(OperationType.class);
        if (operationType == null) {
            throw new RpcException(RpcGateway.NO_HANDLER, "no OperationType on " + method);
        }
        if (invokeContext == null) {
            invokeContext = new InnerRpcInvokeContext();
        }
        List<RpcInterceptor> interceptors = RpcCommonInterceptorManager.getInstance().getInterceptors();
        // A handler may itself call an RPC on this thread, so the outer call's holders are kept.
        Object outerResult = resultHolder.get();
        Map<String, Object> outerContext = contextHolder.get();
        resultHolder.set(null);
        contextHolder.set(new HashMap<String, Object>());
        try {
            for (RpcInterceptor interceptor : interceptors) {
                if (interceptor.preHandle(proxy, resultHolder, null, iface, method, args, operationType, contextHolder)) {
                    return resultHolder.get();
                }
            }
            RpcGateway.Answer answer;
            try {
                answer = rpcFactory.getGateway().call(operationType.value(), method, args, invokeContext);
            } catch (RpcException e) {
                for (RpcInterceptor interceptor : interceptors) {
                    if (interceptor.exceptionHandle(proxy, resultHolder, null, iface, method, args, e, operationType)) {
                        return resultHolder.get();
                    }
                }
                throw e;
            }
            resultHolder.set(answer.result);
            for (RpcInterceptor interceptor : interceptors) {
                if (interceptor.postHandle(proxy, resultHolder, answer.body, iface, method, args, operationType)) {
                    break;
                }
            }
            return resultHolder.get();
        } finally {
            resultHolder.set(outerResult);
            contextHolder.set(outerContext);
        }
    }
}
