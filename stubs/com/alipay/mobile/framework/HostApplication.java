// Stand-in for the host app's start (not a host class): the Application named in the manifest.
// It does what the host framework does at process start: sets up LauncherApplicationAgent,
// registers the framework's services (task pools, scheme routing, RPC, H5, ad/CDP stand-ins) and
// its H5 app (20000067),
// loads the installed bundle list (assets/bundles.cfg) and the bundle's MetaInfo (registering
// its apps by app id and its receivers for their message codes), and runs DevHelperInitTask and
// the bundle's H5JSApiPipeLine as the start-up pipeline would. Unless the run set "mas.log.url",
// usage logs are pointed at the log gateway stand-in (com.alipay.mobile.loggw.LogGateway).
//
// Receivers are registered with LocalBroadcastManager for an IntentFilter of their message codes;
// the host sends a message with
// LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(msgCode)).
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.DevHelperInitTask;
import com.alipay.android.phone.devtool.devhelper.woodpecker.MetaInfo;
import com.dortatra.sh.nebula.pipeline.H5JSApiPipeLine;
import com.alipay.android.phone.businesscommon.advertisement.AdvertisementService;
import com.alipay.android.phone.businesscommon.advertisement.impl.AdvertisementServiceImpl;
import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.common.utils.IOUtil;
import com.alipay.mobile.core.exception.FrameworkExceptionHandler;
import com.alipay.mobile.core.impl.MicroApplicationContextImpl;
import com.alipay.mobile.core.impl.SchemeServiceImpl;
import com.alipay.mobile.core.impl.TaskScheduleServiceImpl;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.msg.BroadcastReceiverDescription;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.SchemeService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.common.impl.RpcServiceImpl;
import com.alipay.mobile.h5container.app.H5Application;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.h5container.service.H5ServiceImpl;
import com.alipay.mobile.loggw.LogGateway;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class HostApplication extends Application {
    private static final String TAG = "HostApplication";
    /** The bundle this project is. */
    public static final String BUNDLE_NAME = "com-mpaas-android-dev-helper-devhelper";

    /** Receivers registered by the last start, dropped when the host starts again. */
    private static final List<BroadcastReceiver> registeredReceivers = new ArrayList<BroadcastReceiver>();

    @Override
    public void onCreate() {
        super.onCreate();
        LauncherApplicationAgent agent = LauncherApplicationAgent.init(this);
        FrameworkPointCutManager.getInstance().clear();
        FrameworkExceptionHandler.getInstance().install();

        MicroApplicationContextImpl context = (MicroApplicationContextImpl) agent.getMicroApplicationContext();
        context.registerService(TaskScheduleService.class.getName(), new TaskScheduleServiceImpl());
        context.registerService(SchemeService.class.getName(), new SchemeServiceImpl(context));
        context.registerService(RpcService.class.getName(), new RpcServiceImpl());
        context.registerService(H5Service.class.getName(), new H5ServiceImpl());
        context.registerService(AdvertisementService.class.getName(), new AdvertisementServiceImpl());
        context.registerService(CdpAdvertisementService.class.getName(), new CdpAdvertisementServiceImpl());
        context.registerApplication(H5Application.description());

        dropReceivers();
        loadInstalledBundles(agent.getBundleContext());
        loadBundle(agent, BUNDLE_NAME, new MetaInfo());

        new DevHelperInitTask().run();
        new H5JSApiPipeLine().run();
        pointLogsAtGatewayStandIn();
    }

    /** Unless a run set the log gateway setting, usage logs go to the gateway stand-in here. */
    private void pointLogsAtGatewayStandIn() {
        if (System.getProperty(LogGateway.URL_PROPERTY) == null) {
            try {
                System.setProperty(LogGateway.URL_PROPERTY, LogGateway.shared().url());
            } catch (IOException e) {
                Log.w(TAG, "log gateway stand-in did not start", e);
            }
        }
    }

    private void dropReceivers() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        synchronized (registeredReceivers) {
            for (BroadcastReceiver old : registeredReceivers) {
                broadcasts.unregisterReceiver(old);
            }
            registeredReceivers.clear();
        }
    }

    private void loadInstalledBundles(BundleContext bundleContext) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("bundles.cfg"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 0 && parts[0].length() > 0) {
                    bundleContext.addBundle(parts[0], null);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "no installed bundle list", e);
        } finally {
            IOUtil.closeStream(reader);
        }
    }

    /** Registers what a bundle's meta info describes: its apps and its broadcast receivers. */
    public void loadBundle(LauncherApplicationAgent agent, String bundleName, BaseMetaInfo metaInfo) {
        agent.getBundleContext().addBundle(bundleName, metaInfo);
        MicroApplicationContextImpl context = (MicroApplicationContextImpl) agent.getMicroApplicationContext();
        for (ApplicationDescription app : metaInfo.getApplications()) {
            context.registerApplication(app);
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        synchronized (registeredReceivers) {
            for (BroadcastReceiverDescription desc : metaInfo.getBroadcastReceivers()) {
                if (desc.getMsgCode() == null || desc.getMsgCode().length == 0) {
                    continue;
                }
                try {
                    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(desc.getClassName()).newInstance();
                    IntentFilter filter = new IntentFilter();
                    for (String code : desc.getMsgCode()) {
                        filter.addAction(code);
                    }
                    broadcasts.registerReceiver(receiver, filter);
                    registeredReceivers.add(receiver);
                } catch (Exception e) {
                    Log.e(TAG, "cannot register receiver " + desc.getClassName(), e);
                }
            }
        }
    }
}
