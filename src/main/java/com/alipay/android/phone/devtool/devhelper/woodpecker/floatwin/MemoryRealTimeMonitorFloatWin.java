/*
 * Memory variant of the real-time monitor window. After the base content is built, the chart gets
 * the unit MB and reads from the monitor singleton's blocking queue. Closing the window also stops
 * that monitor.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemoryRealTimeMonitor;

/**
 * Desc: 内存实时监测悬浮窗
 *
 */

public class MemoryRealTimeMonitorFloatWin extends BaseRealTimeMonitorFloatWin {

    private static final String MEMORY_REAL_TIME_MONITOR_HOST_TAG = "memory_real_time_monitor_host_tag";

    @Override
    protected String getHostTag() {
        return MEMORY_REAL_TIME_MONITOR_HOST_TAG;
    }


    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();
        mMonitorChart.setUnit("MB");
        mMonitorChart.setBlockingQueue(MemoryRealTimeMonitor.getInstance().getBlockQueue());
    }

    @Override
    protected void onCloseClicked() {
        close();
        MemoryRealTimeMonitor.getInstance().stop();
    }
}
