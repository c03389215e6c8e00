/*
 * Holds one RpcRecord per operation type for the whole process, in first-insertion order. A single
 * instance is created through a holder class. Interceptors write to it, and getAllRecords exposes
 * the stored records for listing.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model.RpcRecord;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * @description: a storage for all rpc info.
 */
public class RpcManager {
    /**
     * The map is wrapped so that single get and put calls are locked. LinkedHashMap keeps
     * first-insertion order, and a put on an existing key replaces the value without moving it.
     */
    private Map<String, RpcRecord> rpcRecords = Collections.synchronizedMap(new LinkedHashMap<String, RpcRecord>());

    /**
     * The JVM creates INSTANCE when Holder is first touched, which is the first getInstance call.
     */
    public static class Holder {
        private static RpcManager INSTANCE = new RpcManager();
    }

    private RpcManager() {
    }

    public static RpcManager getInstance() {
        return Holder.INSTANCE;
    }

    public RpcRecord getRpcRecordByOperationType(String operationType) {
        return rpcRecords.get(operationType);
    }

    public void addRecord(String operationType,
                          RpcRecord rpcRecord) {

        // Null or empty keys and null records are dropped silently, so callers get no error.
        if (TextUtils.isEmpty(operationType) || rpcRecord == null) {
            return;
        }

        rpcRecords.put(operationType, rpcRecord);
    }

    /**
     * This returns a live view, so records added later appear in it. Iterating it is not covered
     * by the per-call locking of the map.
     */
    public Collection<RpcRecord> getAllRecords() {
        return rpcRecords.values();
    }

}
