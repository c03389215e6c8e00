// Stand-in for the host framework's TaskScheduleService implementation: one shared pool of
// daemon threads per schedule type.
package com.alipay.mobile.core.impl;

import com.alipay.mobile.framework.service.common.TaskScheduleService;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduleServiceImpl implements TaskScheduleService {
    private final Map<ScheduleType, ThreadPoolExecutor> executors = new EnumMap<ScheduleType, ThreadPoolExecutor>(ScheduleType.class);

    @Override
    public synchronized ThreadPoolExecutor acquireExecutor(final ScheduleType type) {
        ThreadPoolExecutor executor = executors.get(type);
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "task-" + type + "-" + count.incrementAndGet());
                            t.setDaemon(true);
                            return t;
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
            executors.put(type, executor);
        }
        return executor;
    }
}
