/*
 * Records each RPC call for the inspection tools. preHandle builds an RpcRecord and queues it in a
 * bounded in-memory buffer. postHandle or exceptionHandle looks the record up again, adds the
 * outcome, hands it to RpcRecorder and removes it from the buffer. Records are matched by a hash
 * of the call parameters plus the method's OperationType value. After each response, postHandle
 * can also sleep for a configured latency.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.RpcRecord;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.RpcRecorder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.RpcLatencyPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.mpaas.android.dev.helper.utils.DevLogger;
import com.squareup.wire.Message;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RpcRecordInterceptor implements RpcInterceptor {
    /**
     * Cap on pending records; calls that never reach postHandle or exceptionHandle stay queued
     * until trimming drops them.
     */
    private int bufSize = 100;
    private ConcurrentLinkedQueue<RpcRecord> rpcRecordBuffer = new ConcurrentLinkedQueue<RpcRecord>();

    @Override
    public boolean preHandle(Object target, ThreadLocal<Object> resultHolder, byte[] response,
                             Class<?> iface, Method method, Object[] parameters, Annotation clazzAnnotation,
                             ThreadLocal<Map<String, Object>> contextHolder) throws RpcException {
        try {
            RpcRecord record = new RpcRecord();
            record.id = toRecordId(parameters);
            record.operationType = getOperationType(method);
            record.startTimestamp = System.currentTimeMillis();
            record.request = WoodpeckerUtil.formatJsonArrayString(JSON.toJSONString(parameters));

            rpcRecordBuffer.add(record);

            //clear record
            if (rpcRecordBuffer.size() > bufSize) {
                for (int i = 0; i < bufSize / 2; i++) {
                    rpcRecordBuffer.poll();
                }
            }
        } catch (Exception e) {
            DevLogger.warn(WoodpeckerConstants.TAG, e);
        }
        return false;
    }

    @Override
    public boolean postHandle(Object target, ThreadLocal<Object> resultHolder, byte[] response,
                              Class<?> iface, Method method, Object[] parameters, Annotation clazzAnnotation) throws RpcException {
        try {
            // Two calls in flight with equal parameters and operation type share a key, and the
            // search returns whichever was queued first.
            RpcRecord record = findRpcRecord(parameters, method);
            if (record != null) {
                record.endTimestamp = System.currentTimeMillis();

                Object result = resultHolder.get();
                if (result != null) {
                    // A Message result is serialized with fastjson, a String is stored as is, and
                    // any other type falls back to decoding the raw response bytes as UTF-8.
                    if (result instanceof Message) {
                        record.response = WoodpeckerUtil.formatJsonString(JSON.toJSONString(result));
                    } else if (result instanceof String) {
                        record.response = (String) result;
                    } else {
                        record.response = WoodpeckerUtil.formatJsonString(new String(response, "UTF-8"));
                    }
                }
                record.responseLength = response.length;
                RpcRecorder.getInstance().addRecord(record);

                // Removed once recorded; exceptionHandle removes the records it ends as well.
                rpcRecordBuffer.remove(record);
            }
            // The latency is read from shared preferences on every response, so changes apply
            // without restarting.
            long rpcLatency = CacheUtil.getSharedPrefLong(RpcLatencyPanel.LATENCY_NUM_KEY);
            DevLogger.debug(WoodpeckerConstants.TAG, "rpc latency: " + rpcLatency);
            if (rpcLatency > 0) {
                // Artificial delay from the RpcLatencyPanel.LATENCY_NUM_KEY setting, spent on the
                // calling RPC thread after each response.
                Thread.sleep(rpcLatency);
            }
        } catch (Exception e) {
            DevLogger.warn(WoodpeckerConstants.TAG, e);
        }
        return false;
    }

    @Override
    public boolean exceptionHandle(Object target, ThreadLocal<Object> resultHolder, byte[] response,
                                   Class<?> iface, Method method, Object[] parameters, RpcException e, Annotation clazzAnnotation)
            throws RpcException {
        try {
            // The exception replaces a response, and no end timestamp is set on this path.
            RpcRecord record = findRpcRecord(parameters, method);
            if (record != null) {
                record.exception = e;
                RpcRecorder.getInstance().addRecord(record);
                rpcRecordBuffer.remove(record);
            }
        } catch (Exception e1) {
            DevLogger.warn(WoodpeckerConstants.TAG, e1);
        }
        return false;
    }

    private RpcRecord findRpcRecord(Object[] parameters, Method method) {
        for (RpcRecord record : rpcRecordBuffer) {
            if (TextUtils.equals(record.id, toRecordId(parameters))
                    && TextUtils.equals(record.operationType, getOperationType(method))) {
                return record;
            }
        }
        return null;
    }

    private String toRecordId(Object[] parameters) {
        // Arrays.hashCode combines each parameter's own hashCode, so equal argument values give
        // the same id; a null array hashes to 0 and gives "0".
        return Integer.toHexString(Arrays.hashCode(parameters));
    }

    private String getOperationType(Method method) {
        OperationType operationType = method.getAnnotation(OperationType.class);
        // Methods without the annotation map to "", so their records match on parameters alone.
        return operationType == null ? "" : operationType.value();
    }

}
