/*
 * FPS variant of the real-time monitor panel: it uses its own host tag, labels the chart FPS,
 * feeds the chart from the FPS monitor's queue, and stops that monitor when the user closes the
 * panel.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.FpsRealTimeMonitor;

public class FpsRealTimeMonitorFloatWin extends BaseRealTimeMonitorFloatWin {

    private static final String FPS_REAL_TIME_MONITOR_HOST_TAG = "fps_real_time_monitor_host_tag";

    @Override
    protected String getHostTag() {
        return FPS_REAL_TIME_MONITOR_HOST_TAG;
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();
        mMonitorChart.setUnit("FPS");
        mMonitorChart.setBlockingQueue(FpsRealTimeMonitor.getInstance().getBlockingQueue());
    }

    @Override
    protected void onCloseClicked() {
        close();
        FpsRealTimeMonitor.getInstance().stop();
    }
}
