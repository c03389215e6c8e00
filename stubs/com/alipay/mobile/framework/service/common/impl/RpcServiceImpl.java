// Stand-in for the host framework's RPC service implementation; it keeps its proxy factory in
// the private field mRpcFactory, which callers read by reflection. The proxies reach the
// RpcGateway stand-in. A process has one RPC client: every service object made by a (re)start of
// the host shares the one factory, as the callers that keep it in static fields expect.
package com.alipay.mobile.framework.service.common.impl;

import com.alipay.mobile.common.rpc.RpcFactory;
import com.alipay.mobile.common.rpc.RpcGateway;
import com.alipay.mobile.framework.service.common.RpcService;

public class RpcServiceImpl implements RpcService {

    private static final RpcFactory PROCESS_FACTORY = new RpcFactory(RpcGateway.getInstance());

    private final RpcFactory mRpcFactory = PROCESS_FACTORY;

    public RpcServiceImpl() {
    }

    @Override
    public <T> T getRpcProxy(Class<T> clazz) {
        return mRpcFactory.getRpcProxy(clazz);
    }
}
