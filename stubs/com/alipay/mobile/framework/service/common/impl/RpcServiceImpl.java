// Stand-in for the host framework's RPC service implementation; it keeps its proxy factory in
// the private field mRpcFactory, which callers read by reflection. The proxies reach the
// RpcGateway stand-in.
package com.alipay.mobile.framework.service.common.impl;

import com.alipay.mobile.common.rpc.RpcFactory;
import com.alipay.mobile.common.rpc.RpcGateway;
import com.alipay.mobile.framework.service.common.RpcService;

public class RpcServiceImpl implements RpcService {

    private final RpcFactory mRpcFactory = new RpcFactory(RpcGateway.getInstance());

    public RpcServiceImpl() {
    }

    @Override
    public <T> T getRpcProxy(Class<T> clazz) {
        return mRpcFactory.getRpcProxy(clazz);
    }
}
