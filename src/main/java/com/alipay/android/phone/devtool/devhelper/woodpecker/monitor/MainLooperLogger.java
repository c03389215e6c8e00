/*
 * Acts as a Printer for a Looper's message logging. It forwards every line to whatever printer the
 * looper already had, then echoes message-dispatch start lines to the log at warning level. The
 * existing printer is read by reflection from the Looper's private mLogging field when the
 * instance is constructed.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.reflect.Field;

/**
 * 主线程消息记录器
 *
 */
public class MainLooperLogger implements Printer {
    private static MainLooperLogger instance;
    private android.util.Printer proxy ;

    public static MainLooperLogger getInstance(){
        if(instance == null){
            instance = new MainLooperLogger();
        }
        return instance;
    }

    public MainLooperLogger(){
        init(Looper.getMainLooper());
    }

    public MainLooperLogger(Looper looper) {
        init(looper);
    }

    private void init(Looper looper){
        try{
            // 读取Looper当前设置的Printer，作为代理保留
            Field field = WoodpeckerUtil.getFieldByReflect(looper,"mLogging");
            if(field != null){
                field.setAccessible(true);
                Object printer = field.get(looper);

                // Ignoring this object keeps println from calling itself through the proxy.
                if(printer instanceof android.util.Printer && printer != this){
                    proxy = (Printer) printer;
                }else {
                    proxy = null;
                }
            }
        }catch(Exception ex){
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }

    }

    @Override
    public void println(String x) {
        if(proxy != null){
            proxy.println(x);
        }
        // Looper prints lines starting with >>>>> before dispatching each message and <<<<< after
        // it finishes; only the start lines are logged here.
        if (x.startsWith(">>>>>")) {
            Log.w(WoodpeckerConstants.TAG, x);
        }
        if (x.startsWith("<<<<<")) {
        }
    }
}
