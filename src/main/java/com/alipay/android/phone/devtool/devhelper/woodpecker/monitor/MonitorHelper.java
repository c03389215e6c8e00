/*
 * Routes monitor events to storage and a floating notice on the main thread. notifyEvent builds a
 * runnable that matches on the event name. It appends a JankFrame to JankFrameStorage or a
 * MemorySnapShot to MemorySnapShotStorage, then requests the matching float notice; events with
 * any other name are ignored.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.model.FloatNotice;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.JankFrameStorage;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.MemorySnapShotStorage;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.NotifyUtil;

public class MonitorHelper {
    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static void notifyEvent(final MonitorEvent event) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(MonitorEvent.EVENT_JANK_FRAME, event.name)) {
                    // The cast expects jank events to carry a JankFrame, just as the memory branch
                    // expects a MemorySnapShot.
                    JankFrame jf = (JankFrame) event.data;
                    JankFrameStorage.getInstance().append(jf);
                    NotifyUtil.notifyFloatIfEnable(FloatNotice.TYPE_JANK, "alipays://platformapi/startapp?appId=devhelper&path=jankFrame", "卡顿!");
                } else if (TextUtils.equals(MonitorEvent.EVENT_MEMORY_WARN, event.name)) {
                    MemorySnapShot memorySnapShot = (MemorySnapShot) event.data;
                    MemorySnapShotStorage.getInstance().append(memorySnapShot);
                    NotifyUtil.notifyFloatIfEnable(FloatNotice.TYPE_MEMORY, "alipays://platformapi/startapp?appId=devhelper&path=memorySnapShot", "内存警告!");
                }
            }
        };
        // On the main thread the work runs synchronously. From the memory sampler or watchdog
        // threads it is posted and runs later.
        if(android.os.Looper.getMainLooper()==android.os.Looper.myLooper()){
            r.run();
        } else {
            handler.post(r);
        }

    }
}
