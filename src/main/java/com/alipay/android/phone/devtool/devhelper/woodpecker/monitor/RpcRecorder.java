/*
 * Keeps the most recent RPC records in memory, newest first, behind a lazily created singleton.
 * start and stop register and unregister its single RpcRecordInterceptor through RpcIntercepeter.
 * Each addRecord call is announced through EventsManager so listeners can update.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.RpcRecordInterceptor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.RpcRecord;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责用于在内存中存储最新的若干条RPC请求记录。
 */
public class RpcRecorder {

    /**
     * When the list reaches this size after an insert, it is halved.
     */
    private int maxEntry = 30;
    private RpcRecordInterceptor interceptor;
    private volatile List<RpcRecord> rpcRecords;
    private static RpcRecorder instance;

    private RpcRecorder() {
        interceptor = new RpcRecordInterceptor();
        rpcRecords = new ArrayList<>();
    }


    public static synchronized RpcRecorder getInstance() {
        if (instance == null) {
            instance = new RpcRecorder();
        }
        return instance;
    }


    public void start() {
        RpcIntercepeter.onStart(interceptor);
    }

    public void stop() {
        RpcIntercepeter.onStop(interceptor);
    }

    public synchronized void addRecord(RpcRecord record) {
        rpcRecords.add(0, record);
        // With 30 entries firstDropped is 15, so indexes 15 to 29, the oldest 15, are removed and
        // 15 remain. A refresh event is posted instead of an add event because items vanished.
        if (rpcRecords.size() >= maxEntry) {
            int firstDropped = rpcRecords.size() / 2;
            try {
                ArrayList<RpcRecord> toDel = new ArrayList<>();
                for (int i = firstDropped; i < rpcRecords.size(); i++) {
                    toDel.add(rpcRecords.get(i));
                }
                rpcRecords.removeAll(toDel);
            } catch (Exception ex) {
                DevLogger.warn(WoodpeckerConstants.TAG, ex);
            }
            EventsManager.getInstance().post(WoodpeckerConstants.EVENT_REFRESH_RPC_RECORD, null);
        } else {
            EventsManager.getInstance().post(WoodpeckerConstants.EVENT_ADD_RPC_RECORD, record);
        }
    }

    /**
     * Returns the live list, not a copy, so later addRecord calls change what callers hold.
     */
    public synchronized List<RpcRecord> getRpcRecordList() {
        return rpcRecords;
    }
}
