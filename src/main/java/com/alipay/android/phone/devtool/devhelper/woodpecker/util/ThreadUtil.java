/*
 * Gives two thread helpers: a capped sleep for whatever remains of a nanosecond delay, and a
 * hand-off of a task to the framework's IO thread pool.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtil {

    public static void sleepToNextTrace(long spentTime, long delayNano) throws InterruptedException {
        // Keeps the wait between 0 and 8335000 ns (about 8.3 ms), so the int cast stays in range.
        int durationInNano = (int) Math.max(0, Math.min(WoodpeckerConstants.TRACE_THREAD_MAX_SLEEP_TIME, delayNano - spentTime));  // sleep at most 8335000 ns
        // Example: a delay of 5000000 ns with 1500000 ns spent leaves 3500000, so millis is 3 and
        // nanos is 500000; a result of zero skips the sleep.
        int millis = durationInNano / 1000000;
        int nanos = durationInNano - 1000000 * millis;
        if ((millis > 0) || ((millis == 0) && (nanos > 0))) {
            Thread.sleep(millis, nanos);
        }
    }

    public static void runInBgThread(Runnable runnable) {
        TaskScheduleService taskScheduleService = ServiceUtil.getServiceByInterface(TaskScheduleService.class);
        ThreadPoolExecutor tpe = taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.IO);
        // With no executor, the task is only logged as a warning and never runs.
        if (tpe != null) {
            tpe.execute(runnable);
        } else {
            DevLogger.warn(WoodpeckerConstants.TAG, "获取线程池失败");
        }
    }
}
