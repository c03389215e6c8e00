/*
 * Returns one of nine fixed monitor-point or error type names per call, each with probability one
 * in nine, using a new Random.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class ExceptionType  extends AbstractGenerator{


    @Override
    public String fieldValue() {
        Random random = new Random();
        String[] types = new String[]{"MonitorPoint_Crash","MonitorPoint_ClientsErr", "MonitorPoint_NetworkErr", "MonitorPoint_ConnectErr", "DexfileError", "MonitorPoint_DynamicLoad_StartErr", "MonitorPoint_DynamicLoad_UpgradeErr", "MonitorPoint_DynamicLoad_addExternalErr", "MonitorPoint_UncatchErr"};
        return types[random.nextInt(types.length)];
    }
}
