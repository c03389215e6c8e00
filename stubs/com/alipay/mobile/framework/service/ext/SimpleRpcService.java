// Stand-in for the host framework's generic RPC facade: called through RpcService.getRpcProxy,
// it sends an operation type with raw request data. The operation types are the ones the
// project's mock server names for these two calls.
package com.alipay.mobile.framework.service.ext;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.service.annotation.OperationType;

import java.util.Map;

public interface SimpleRpcService {

    @OperationType("alipay.client.executerpc.bytes")
    byte[] executeRPC(String operationType, byte[] requestData, Map<String, String> headers) throws RpcException;

    @OperationType("alipay.client.executerpc")
    String executeRPC(String operationType, String requestData, Map<String, String> headers) throws RpcException;
}
