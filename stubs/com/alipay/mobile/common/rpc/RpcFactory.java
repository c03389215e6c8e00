// Stand-in for the host framework's RPC proxy factory. Each call of a facade proxy goes through
// the invoker held in mRpcInvoker at that moment (callers swap it by reflection) with a new
// InnerRpcInvokeContext.
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class RpcFactory {

    private volatile RpcInvoker mRpcInvoker;

    private final RpcGateway mGateway;

    public RpcFactory(RpcGateway gateway) {
        mGateway = gateway;
        mRpcInvoker = new RpcInvoker(this);
    }

    RpcGateway getGateway() {
        return mGateway;
    }

    public <T> T getRpcProxy(final Class<T> iface) {
        Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            String name = method.getName();
                            if ("equals".equals(name)) {
                                return proxy == args[0];
                            } else if ("hashCode".equals(name)) {
                                return System.identityHashCode(proxy);
                            }
                            return iface.getName() + "$RpcProxy@" + Integer.toHexString(System.identityHashCode(proxy));
                        }
                        RpcInvoker invoker = mRpcInvoker;
                        return invoker.invoke(proxy, iface, method, args, new InnerRpcInvokeContext());
                    }
                });
        return iface.cast(proxy);
    }
}
