/*
 * Builds a MAS log line from package, app id and caller-supplied fields, then uploads it
 * asynchronously. doMdapLogging validates input, fills a DevMasLogger and submits a MadapTask to a
 * cached thread pool. The task zips the log and POSTs it to MasLogger.url() through
 * HttpClientUtil. A single lazily created instance is shared, and killLoggerClient shuts down its
 * pool for good.
 */
package com.mpaas.android.dev.helper.logging.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.logging.DevMasLogger;
import com.mpaas.android.dev.helper.logging.MasLogger;
import com.mpaas.android.dev.helper.logging.mas.EnumMetaType;
import com.mpaas.android.dev.helper.logging.net.HttpClientUtil;
import com.mpaas.android.dev.helper.logging.net.HttpExecResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DevMasLoggerClient {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance across threads.
     */
    protected static volatile DevMasLoggerClient masLoggerClient;

    /**
     * Owned by the singleton; once shut down it is never recreated, so later logging calls cannot
     * run.
     */
    protected ExecutorService executorService = Executors.newCachedThreadPool();

    public static DevMasLoggerClient getInstance() {

        if (null == masLoggerClient) {
            synchronized (DevMasLoggerClient.class) {
                if (null == masLoggerClient) {
                    masLoggerClient = new DevMasLoggerClientWrapper();
                }
            }
        }

        return masLoggerClient;
    }

    /**
     * Concrete subclass only so the abstract class can be instantiated by getInstance.
     */
    private static final class DevMasLoggerClientWrapper extends DevMasLoggerClient {
    }

    private static String getPackageName() {
        Application context = LauncherApplicationAgent.getInstance()
            .getApplicationContext();
        return context.getPackageName();
    }

    /**
     * Reads the "mobilegw.appid" meta-data entry. It returns "" when the package lookup fails or
     * there is no meta-data. It can return null when the meta-data exists but lacks that key.
     */
    private static String getAppId() {
        Application context = LauncherApplicationAgent.getInstance()
            .getApplicationContext();
        String clientId = getPackageName();
        String appId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(clientId,
                PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return "";
            }
            Bundle metaData = appInfo.metaData;
            appId = metaData == null ? "" : metaData.getString("mobilegw.appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    public void doMdapLogging(String spmId, Map<String, String> maps) {

        if (TextUtils.isEmpty(spmId)) {
            Log.e(MadapTask.DEV_MDAP,"spmId is empty");
            return;
        }

        if (null == maps) {
            Log.e(MadapTask.DEV_MDAP,"maps is null");
            return;
        }

        DevMasLogger logger = new DevMasLogger();

        logger.setPkgId(getPackageName());

        logger.setAppId(getAppId());

        // The app id is also used as the user id.
        logger.setUserId(getAppId());

        logger.setSpmId(spmId);

        Map<String, String> mdapMaps = new HashMap<String, String>();
        mdapMaps.put("dev_version", SystemUtils.enumVersion());
        mdapMaps.put("dev_appId", getAppId());
        // Added last, so caller entries override dev_version and dev_appId.
        mdapMaps.putAll(maps);

        logger.infos(mdapMaps);

        final String log = logger.log();

        if (TextUtils.isEmpty(log)) {
            Log.e(MadapTask.DEV_MDAP,"log is empty");
            return;
        }

        // Only a fully terminated pool is caught here. After shutdown but before termination,
        // submit throws RejectedExecutionException, which mdapLogging catches and prints.
        if (executorService.isTerminated()) {
            Log.e(MadapTask.DEV_MDAP,"thread pool is terminated");
            return;
        }

        Log.i(MadapTask.DEV_MDAP,log);

        executorService.submit(new MadapTask(log));
    }

    public void mdapLogging(String spmId, Map<String, String> maps) {
        // Wraps doMdapLogging so no failure, including rejected submission, reaches the caller.
        try {
            doMdapLogging(spmId, maps);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void killLoggerClient() {
        if (!executorService.isShutdown() && !executorService.isTerminated()) {
            executorService.shutdown();
        }
    }

    /**
     * Runs on the pool thread and performs the network upload for one log line.
     */
    private static final class MadapTask implements Runnable {

        private String log;
        private static final String DEV_MDAP = "dev_mdap";
        public MadapTask(String log) {
            this.log = log;
        }

        @Override
        public void run() {
            try {
                // The empty forwarding value means HttpClientUtil.post adds no forwarding header.
                // Because the body is a ByteArrayInputStream, available() gives the full zipped
                // length.
                HttpExecResult result = HttpClientUtil.post(MasLogger.url(),
                    new ByteArrayInputStream(ZipUtil.zip(log)), "",
                    EnumMetaType.XFORWARDEDFOR.getName());

                if (null == result) {
                    Log.e(DEV_MDAP,"MadapTask result is null");
                    return;
                }

                // Logs the server's reply body at error level whatever the outcome.
                Log.e(DEV_MDAP,result.getResponseMsg());

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(DEV_MDAP,"e" + e.getMessage());
            }
        }
    }

    public static void main(String[] args) {

    }

}
