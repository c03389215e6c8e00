// Stand-in for the host framework's TaskScheduleService: hands out shared thread pools by kind.
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.ThreadPoolExecutor;

public interface TaskScheduleService {
    enum ScheduleType {
        IO
    }

    ThreadPoolExecutor acquireExecutor(ScheduleType type);
}
