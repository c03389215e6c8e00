/*
 * Swaps the RpcInvoker held inside the app's RpcFactory for a DevRpcInvoker that carries the
 * record and mock interceptors, and can swap the original back. A static initialiser runs once, on
 * first use of the class. It reads the private mRpcFactory field from the RpcService, builds the
 * dev invoker, and saves the factory's current mRpcInvoker as the backup. hookRpcInvoker and
 * restoreRpcInvoker only write that saved field. If initialisation failed, the fields stay null
 * and both calls just log the resulting exception.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import com.alipay.android.phone.devtool.devhelper.woodpecker.Constant;
import com.alipay.mobile.common.logging.LogCatLog;
import com.alipay.mobile.common.rpc.RpcFactory;
import com.alipay.mobile.common.rpc.RpcInvoker;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.RpcService;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.reflect.Field;

/**
 * @description: wrapper the RpcInvoker with DevRpcInvoker to add interceptors
 */
public class RpcHook {

    /**
     * Built once and reused on every hook, so the interceptors keep their state across hook and
     * restore cycles.
     */
    private static DevRpcInvoker devInvoker;
    private static Field rpcInvokerField;
    private static RpcFactory rpcFactory;
    /**
     * This is the invoker the factory held when the class was initialised.
     */
    private static RpcInvoker backup;

    static {
        try {
            MicroApplicationContext mAppContext = LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext();
            RpcService rpcService = mAppContext
                    .findServiceByInterface(RpcService.class.getName());

            Field factoryField = rpcService.getClass().getDeclaredField("mRpcFactory");
            factoryField.setAccessible(true);
            rpcFactory = (RpcFactory)factoryField.get(rpcService);

            devInvoker = new DevRpcInvoker(rpcFactory);
            // The interceptors are added in this order, record first and then mock.
            devInvoker.addInterceptor(new RecordInterceptor());
            devInvoker.addInterceptor(new MockInterceptor());

            rpcInvokerField = rpcFactory.getClass().getDeclaredField("mRpcInvoker");
            rpcInvokerField.setAccessible(true);
            // The backup is read only here, never in hookRpcInvoker, so hooking twice cannot make
            // the backup point at devInvoker.
            backup = (RpcInvoker)rpcInvokerField.get(rpcFactory);
        } catch (Exception e) {
            DevLogger.error(Constants.TAG, "RpcHook -> " + e.getMessage());
        }
    }

    public static void hookRpcInvoker() {
        try {
            rpcInvokerField.set(rpcFactory, devInvoker);
        } catch (Exception e) {
            DevLogger.error(Constants.TAG, "hookRpcInvoker() -> " + e.getMessage());
        }
    }

    public static void restoreRpcInvoker() {
        try {

            // A backup that could not be read at init is replaced by a freshly built invoker.
            if (backup == null) {
                backup = createRpcInvoker();
            }

            rpcInvokerField.set(rpcFactory, backup);
        } catch (Exception e) {
            DevLogger.error(Constants.TAG, "restoreRpcInvoker() -> " + e.getMessage());
        }
    }


    /**
     * This resolves the factory again from the RpcService instead of using the static field, and
     * returns null on any failure.
     */
    private static RpcInvoker createRpcInvoker() {
        LogCatLog.d(Constant.TAG, "==========>> createRpcInvoker() <<==========");
        RpcInvoker invoker = null;

        try {
            MicroApplicationContext mAppContext = LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext();
            RpcService rpcService = mAppContext
                    .findServiceByInterface(RpcService.class.getName());

            Field factoryField = rpcService.getClass().getDeclaredField("mRpcFactory");
            factoryField.setAccessible(true);
            RpcFactory rpcFactory = (RpcFactory)factoryField.get(rpcService);

            invoker = new RpcInvoker(rpcFactory);
            LogCatLog.d(Constant.TAG, "Create RpcInvoker: [type" + invoker.getClass() + ", object=" + invoker);
        } catch (Exception e) {
            DevLogger.error(Constants.TAG, "createRpcInvoker() -> " + e.getMessage());
        }

        return invoker;
    }
}
