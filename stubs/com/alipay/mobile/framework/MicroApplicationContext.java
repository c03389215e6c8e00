// Stand-in for the host framework's MicroApplicationContext: services by interface name, the
// running apps and the top activity, app start, and simple UI on the top activity.
package com.alipay.mobile.framework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.MicroApplication;

import java.lang.ref.WeakReference;

public interface MicroApplicationContext {

    /** The service registered under the interface name, or null. */
    <T> T findServiceByInterface(String interfaceName);

    /** Host side: registers a service under its interface name. */
    void registerService(String interfaceName, Object service);

    WeakReference<Activity> getTopActivity();

    ActivityApplication getTopApplication();

    MicroApplication findTopRunningApp();

    void startApp(String sourceAppId, String targetAppId, Bundle params);

    void startActivity(MicroApplication app, Intent intent);

    void Toast(String msg, int duration);

    void Alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener,
               String negative, DialogInterface.OnClickListener negativeListener);
}
