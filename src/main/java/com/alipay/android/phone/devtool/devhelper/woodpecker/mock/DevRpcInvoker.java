/*
 * Runs a chain of DevInterceptor hooks around each RPC made through RpcInvoker. preHandle runs in
 * the order interceptors were added until one returns true, and then the real call runs. An
 * RpcException goes through exceptionHandle, which either consumes it or rethrows it. postHandle
 * then runs on every interceptor, each receiving the previous one's result. A consumed exception
 * whose chain still produces null is thrown in the end.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcFactory;
import com.alipay.mobile.common.rpc.RpcInvoker;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DevRpcInvoker extends RpcInvoker {
    /**
     * Copy-on-write so interceptors can be added from other threads while calls iterate them.
     */
    private List<DevInterceptor> interceptors = new CopyOnWriteArrayList<DevInterceptor>();

    public DevRpcInvoker(RpcFactory rpcFactory) {
        super(rpcFactory);
    }

    /**
     * Null is ignored, and the order of adding is the order of calls.
     */
    public void addInterceptor(DevInterceptor devInterceptor) {
        if (devInterceptor != null) {
            interceptors.add(devInterceptor);
        }
    }

    /**
     * Consuming only ends the loop; it does not skip the real call.
     */
    private void doPreHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, InnerRpcInvokeContext invokeContext) {
        for (DevInterceptor interceptor : interceptors) {
            boolean consume = interceptor.preHandle(proxy, interfaceClass, method, rpcArgs, invokeContext);
            if (consume) {
                break;
            }
        }
    }

    /**
     * Results chain: if the first interceptor returns X, the second receives X.
     */
    private Object doPostHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, InnerRpcInvokeContext invokeContext, Object result) {
        for (DevInterceptor interceptor : interceptors) {
            result = interceptor.postHandle(proxy, interfaceClass, method, rpcArgs, invokeContext, result);
        }
        return result;
    }

    /**
     * The throw happens inside invoke's catch block, so it leaves invoke at once and postHandle
     * never runs.
     */
    private void doExceptionHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, InnerRpcInvokeContext invokeContext, RpcException ex) {
        for (DevInterceptor interceptor : interceptors) {
            boolean consume = interceptor.exceptionHandle(proxy, interfaceClass, method, rpcArgs, invokeContext, ex);
            if (consume) {
                return;
            }
        }
        //not consume, throw it
        throw ex;
    }

    @Override
    public Object invoke(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, InnerRpcInvokeContext invokeContext) throws RpcException {
        Object result = null;
        RpcException rpcException = null;
        try {
            // An RpcException thrown by a preHandle is caught below as well, and the real call is
            // then skipped.
            doPreHandle(proxy, interfaceClass, method, rpcArgs, invokeContext);
            result = super.invoke(proxy, interfaceClass, method, rpcArgs, invokeContext);
        } catch (RpcException e) {
            rpcException = e;
            doExceptionHandle(proxy, interfaceClass, method, rpcArgs, invokeContext, e);
        }
        result = doPostHandle(proxy, interfaceClass, method, rpcArgs, invokeContext, result);

        // Example: if the exception was consumed and no interceptor returned a value, the original
        // exception is thrown; a non-null replacement is returned normally.
        if (result == null && rpcException != null) {
            throw rpcException;
        } else {
            return result;
        }
    }
}
