/*
 * Micro-application that the host framework starts with a Bundle, and that routes the Bundle to a
 * Woodpecker page. onCreate only stores the bundle; onStart and onRestart both call
 * startWoodpecker. That method reads the "path" extra and then picks an activity, opens a web
 * list, uploads a crash file, or, with no path at all, hands off to the launcher. Paths that show
 * no page of their own destroy the app right away.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.CrashLogActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.JankFrameActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.MemorySnapShotActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.StartAppActivity_;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.IOUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.mpaas.android.dev.helper.logging.net.HttpClientUtil;
import com.mpaas.android.dev.helper.logging.net.HttpExecResult;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WoodpeckerApp extends ActivityApplication {
    /**
     * Bundle from the latest onCreate or onRestart; onStart depends on onCreate having set it
     * first.
     */
    private Bundle params;

    @Override
    protected void onRestart(Bundle params) {
        this.params = params;
        startWoodpecker(params);
    }

    @Override
    protected void onStop() {

    }

    @Override
    protected void onDestroy(Bundle params) {
    }

    @Override
    public String getEntryClassName() {

        return null;
    }

    @Override
    protected void onCreate(final Bundle params) {
        this.params = params;
    }

    @Override
    protected void onStart() {
        startWoodpecker(params);
    }

    private void startWoodpecker(Bundle params) {
        Log.e("WoodpeckerApp", "WoodpeckerApp startttt");
        // The intent targets the launcher's application context and is started through the
        // micro-application context below.
        Application context = LauncherApplicationAgent.getInstance().getApplicationContext();
        Intent intent = new Intent();
        if(params!=null){
            if (params.containsKey("from")
                    && "notification".equals(params.getString("from"))) {
            }
            // All incoming extras are copied, so the target activity sees path and every other key
            // the caller passed.
            intent.putExtras(params);
            if(params.containsKey("path")) {
                String path = params.getString("path");
                // Path names are case-sensitive; an unknown path has no page, so nothing opens.
                if ("startapp".equals(path)) {
                    intent.setClass(context, StartAppActivity_.class);
                } else if ("crashlog".equals(path)) {
                    intent.setClass(context, CrashLogActivity_.class);
                } else if ("crashreport".equals(path)) {
                    // The crash file is posted to the crash-report server; there is no page to open.
                    reportCrash(params.getString("crashFilePath"));
                    // This path has no page, so the app tears itself down at once; the upload
                    // carries on in its own thread.
                    destroy(null);
                    return;
                } else if("clickableMonitor".equals(path)) {
                    String activityName = params.getString("activityName");
                    // The activity name is appended to the query as is; for example, activityName
                    // MainActivity gives q=MainActivity.
                    String urlLink = "http://devtool-host.example:8080/listTouchRect?q="+activityName;
                    WoodpeckerUtil.showWebView(this, activityName+ "点击问题列表", urlLink);
                    //日志通过web展示，直接销毁App
                    destroy(null);
                    return;
                } else if("textLengthMonitor".equals(path)) {
                    String activityName = params.getString("activityName");
                    String urlLink = "http://devtool-host.example:8080/listTextLengthInfo?q="+activityName;
                    // Same pattern as clickableMonitor, with a different list endpoint and title
                    // suffix.
                    WoodpeckerUtil.showWebView(this, activityName+ "超长文案列表", urlLink);
                    //日志通过web展示，直接销毁App
                    destroy(null);
                    return;
                } else if ("jankFrame".equals(path)) {
                    intent.setClass(context, JankFrameActivity_.class);
                } else if("memorySnapShot".equals(path)) {
                    intent.setClass(context,MemorySnapShotActivity_.class);
                } else {
                    // An unrecognized path destroys the app rather than leaving an empty micro-app
                    // open.
                    destroy(null);
                    return;
                }
                // Reached only from startapp, crashlog, jankFrame and memorySnapShot, the four
                // branches that set a target class.
                getMicroApplicationContext().startActivity(this, intent);
            }else{
                // A bundle without a path hands off to WoodpeckerLauncher.startIfNot and opens no
                // page; a null bundle does nothing at all.
                WoodpeckerLauncher.getInstance().startIfNot();
            }
        }
    }

    /**
     * Posts the text of the crash file (as WoodpeckerExceptionHandlerAgent wrote it) to
     * WoodpeckerConstants.WOODPECKER_CRASH_REPORT_URL on a background thread.
     */
    private void reportCrash(final String crashFilePath) {
        if (crashFilePath == null || !new File(crashFilePath).isFile()) {
            DevLogger.warn("WoodpeckerApp", "no crash file to report: " + crashFilePath);
            return;
        }
        // Network I/O is kept off the calling thread, and the thread name makes it easy to spot in
        // thread dumps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new FileInputStream(crashFilePath);
                    // The open file stream is passed as the request body.
                    HttpExecResult result = HttpClientUtil.post(WoodpeckerConstants.WOODPECKER_CRASH_REPORT_URL, in, "", "");
                    DevLogger.debug("WoodpeckerApp", "crash report sent: " + result.getCode());
                } catch (IOException e) {
                    DevLogger.warn("WoodpeckerApp", "crash report failed: " + e);
                } finally {
                    // Runs on success and on failure, so the file handle is released either way;
                    // in is still null if opening the file failed.
                    IOUtil.closeStream(in);
                }
            }
        }, "woodpecker-crash-report").start();
    }
}
