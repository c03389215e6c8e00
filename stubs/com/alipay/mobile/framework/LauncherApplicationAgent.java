// Stand-in for the host framework's LauncherApplicationAgent: the process-wide entry that hands
// out the Application, the micro-application context and the bundle context. The host
// (HostApplication) sets it up with init(Application).
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.SharedPreferences;

import com.alipay.mobile.core.impl.MicroApplicationContextImpl;

public class LauncherApplicationAgent {

    /** A handler the framework's uncaught-exception handler hands crashes to. */
    public interface ExceptionHandlerAgent {
        /** Returns true when the crash was fully handled. */
        boolean uncaughtException(Thread thread, Throwable throwable);
    }

    private static volatile LauncherApplicationAgent instance;

    private final Application application;
    private final MicroApplicationContextImpl microApplicationContext;
    private final BundleContext bundleContext;

    private LauncherApplicationAgent(Application application) {
        this.application = application;
        this.bundleContext = new BundleContext(application);
        this.microApplicationContext = new MicroApplicationContextImpl(application);
    }

    /** Host side: called once per process start, replaces any earlier agent. */
    public static synchronized LauncherApplicationAgent init(Application application) {
        if (instance != null) {
            instance.microApplicationContext.shutdown();
        }
        instance = new LauncherApplicationAgent(application);
        return instance;
    }

    public static LauncherApplicationAgent getInstance() {
        return instance;
    }

    public Application getApplicationContext() {
        return application;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return application.getSharedPreferences(name, mode);
    }

    public String getPackageName() {
        return application.getPackageName();
    }
}
