// Stand-in for the host framework's RPC proxy factory. Each call of a facade proxy goes through
// the invoker held in mRpcInvoker at that moment (callers swap it by reflection) with a new
// InnerRpcInvokeContext. The generic facade (SimpleRpcService) sends its headers argument as the
// request's headers.
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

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
                        InnerRpcInvokeContext context = new InnerRpcInvokeContext();
                        if (iface == SimpleRpcService.class && args != null && args.length == 3
                                && args[2] instanceof Map) {
                            for (Map.Entry<?, ?> header : ((Map<?, ?>) args[2]).entrySet()) {
                                context.requestHeaders.put(String.valueOf(header.getKey()),
                                        String.valueOf(header.getValue()));
                            }
                        }
                        RpcInvoker invoker = mRpcInvoker;
                        return invoker.invoke(proxy, iface, method, args, context);
                    }
                });
        return iface.cast(proxy);
    }
}
