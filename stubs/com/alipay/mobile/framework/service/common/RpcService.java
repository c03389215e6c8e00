// Stand-in for the host framework's RPC service: hands out proxies of RPC facade interfaces.
package com.alipay.mobile.framework.service.common;

public interface RpcService {

    <T> T getRpcProxy(Class<T> clazz);
}
