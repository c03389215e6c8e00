/*
 * Interceptor that applies per-operation mock state kept in RpcRecord objects held by RpcManager.
 * preHandle never consumes. postHandle finds the record by the method's OperationType value, or
 * creates and registers it. It then waits on the record's latch while isBlocked is set, throws
 * RpcException 18 when isOverflow is set, or parses mockContent into the return type when isMocked
 * is set. exceptionHandle consumes codes 3000, 6000 and 6001, so DevRpcInvoker goes on to
 * postHandle with a null result that mock data can replace.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model.RpcRecord;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.reflect.Method;

public class MockInterceptor implements DevInterceptor {
    @Override
    public boolean preHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, RpcInvokeContext invokeContext) {
        return false;
    }

    @Override
    public Object postHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, RpcInvokeContext invokeContext, Object result) {
        // Each intercepted method must carry OperationType; getAnnotation returns null otherwise,
        // and value() would throw.
        String operationType = method.getAnnotation(OperationType.class).value();

        RpcRecord record = RpcManager.getInstance()
                .getRpcRecordByOperationType(operationType);
        if (null == record) {
            // On first sight of an operation, the record's request and response times are both set
            // to now.
            record = new RpcRecord();
            record.operationType = operationType;
            record.methodName = method.getName();
            record.reqTime = System.currentTimeMillis();
            record.respTime = System.currentTimeMillis();
            RpcManager.getInstance().addRecord(operationType, record);
        }

        //是否处于拦截状态
        if (record.isBlocked) {
            try {
                // Blocks the RPC's calling thread until the latch is counted down elsewhere; an
                // interrupt is logged and the call continues.
                record.latch.await();
            } catch (InterruptedException e) {
                DevLogger.debug(Constants.TAG, e.getMessage());
            }
        }
        if (record.isOverflow) {
            // This is thrown from postHandle, outside DevRpcInvoker's try block, so it leaves
            // invoke directly.
            throw new RpcException(
                    18,
                    "Network traffic beyond limit.");
        } else {
            Object newResult = result;
            // mockContent holds the edited data, or the last result when mocked without data.
            if (record.isMocked && null != record.respContent) {
                // Parsed by fastjson into the method's declared return type.
                newResult = JSON.parseObject(record.mockContent, method.getReturnType());
            }
            return newResult;
        }
    }

    @Override
    public boolean exceptionHandle(Object proxy, Class<?> interfaceClass, Method method, Object[] rpcArgs, RpcInvokeContext invokeContext, RpcException ex) {
        boolean consume = false;
        // Other codes return false, so DevRpcInvoker rethrows them unless another interceptor
        // consumes them.
        if (ex.getCode() == 3000 || ex.getCode() == 6001 || ex.getCode() == 6000) {
            DevLogger.info(Constants.TAG, "mock rpc method:" + method);
            consume = true;
        }
        return consume;
    }
}
