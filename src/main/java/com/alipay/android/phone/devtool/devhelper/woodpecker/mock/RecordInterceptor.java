/*
 * Records every RPC call as a record keyed by the value of the method's @OperationType annotation,
 * stored in the shared RpcManager singleton. preHandle fills in the request side, and postHandle
 * fills in the response side plus both header maps. Only one record is kept per operation type, so
 * a later call to the same operation overwrites the fields of the earlier one. exceptionHandle
 * stores nothing.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model.RpcRecord;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class RecordInterceptor implements DevInterceptor {
    @Override
    public boolean preHandle(Object proxy, Class<?> interfaceClass, Method method,
                             Object[] rpcArgs, RpcInvokeContext invokeContext) throws RpcException {

        // The called method must carry @OperationType, because its value is the only key linking
        // preHandle to postHandle for the same operation.
        OperationType operationType = method.getAnnotation(OperationType.class);
        String operation = operationType.value();
        RpcRecord record = RpcManager.getInstance().getRpcRecordByOperationType(operation);
        // An existing record is reused, so two calls to the same operation share one record and
        // the second call's request replaces the first.
        if (record == null) {
            record = new RpcRecord();
            record.operationType = operation;
            record.methodName = method.getName();
        }

        record.reqTime = System.currentTimeMillis();
        record.reqContent = JSON.toJSONString(rpcArgs);
        record.clazz = interfaceClass;
        record.method = method;
        // Re-adding an existing key keeps its place in RpcManager's LinkedHashMap, so a repeated
        // operation does not move to the end of the list.
        RpcManager.getInstance().addRecord(operation, record);
        return false;
    }

    @Override
    public Object postHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs,
                             RpcInvokeContext invokeContext, Object result) throws RpcException {
        OperationType operationType = method.getAnnotation(OperationType.class);
        String operation = operationType.value();
        RpcRecord record = RpcManager.getInstance().getRpcRecordByOperationType(operation);
        // When preHandle did not run or its record was lost, a fresh one is made with reqTime set
        // to now, so reqTime and respTime are equal, and stored.
        if (record == null) {
            record = new RpcRecord();
            record.operationType = operation;
            record.methodName = method.getName();
            record.reqTime = System.currentTimeMillis();
            RpcManager.getInstance().addRecord(operation, record);
        }
        // On the normal path this is set after preHandle stamped reqTime, so respTime minus
        // reqTime gives the call duration for the most recent call.
        record.respTime = System.currentTimeMillis();
        record.respContent = JSON.toJSONString(result);
        // This may be null when the reflective read fails, and it is serialised either way.
        Map<String, String> requestHeader = getRpcRequestHeader(invokeContext);
        record.reqHeader = JSON.toJSONString(requestHeader);
        // invokeContext must be non-null here, because it is dereferenced directly.
        Map<String, String> responseHeaders = invokeContext.getResponseHeaders();
        record.respHeader = JSON.toJSONString(responseHeaders);
        return result;
    }

    @Override
    public boolean exceptionHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs,
                                   RpcInvokeContext invokeContext, RpcException exception) throws RpcException {
        // Failed calls leave the record with the new request data and the response fields of
        // whatever call last succeeded.
        return false;
    }


    /**
     * getField finds only public fields, including inherited ones. If invokeContext is not an
     * InnerRpcInvokeContext, Field.get throws, and the catch returns null.
     */
    private Map<String, String> getRpcRequestHeader(RpcInvokeContext invokeContext) {
        Map<String, String> requestHeader = null;
        try {
            Field headersField = InnerRpcInvokeContext.class.getField("requestHeaders");
            headersField.setAccessible(true);
            requestHeader = (Map<String, String>) headersField.get(invokeContext);
        } catch (Exception e) {
            DevLogger.error(Constants.TAG, "failed to access InnerRpcInvokeContext: " + e);
        }
        return requestHeader;
    }
}
