/*
 * Uncaught-exception hook that wraps the framework's AlipayExceptionHandlerAgent. For the crashes
 * it keeps, it writes a crash file holding the logon id, the last started app and activity, the
 * gateway URL and the stack trace. It then posts a warning notification whose intent carries path
 * crashreport and the file path, which WoodpeckerApp uses to upload the file. Every path ends by
 * delegating to the wrapped agent and returning its result.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.NotificationUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.StartupPerformanceHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.mobile.common.helper.ReadSettingServerUrl;
import com.alipay.mobile.common.helper.UserInfoHelper;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.utils.IOUtil;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.exception.AlipayExceptionHandlerAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class WoodpeckerExceptionHandlerAgent implements LauncherApplicationAgent.ExceptionHandlerAgent{
    /**
     * Wrapped handler; its result is the one uncaughtException returns on every path.
     */
    private AlipayExceptionHandlerAgent agent;
    /**
     * Main-looper handler, so the notification is built on the UI thread even when a worker thread
     * crashed.
     */
    private Handler handler;
    private String mobileGwUrl;

    public WoodpeckerExceptionHandlerAgent( AlipayExceptionHandlerAgent agent) {
        this.agent = agent;
        handler = new Handler(Looper.getMainLooper());
        // The gateway URL is read once at construction, so the crash path skips that lookup.
        mobileGwUrl = ReadSettingServerUrl.getInstance().getGWFURL(LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    @Override
    public boolean uncaughtException(Thread thread, Throwable throwable) {
        boolean shouldDispatch = false;
        // The main thread is recognised only by its name being exactly "main".
        boolean mainThread = StringUtils.equals(thread.getName(), "main");
        // Main-thread crashes and non-RPC worker crashes are written to a crash log and reported
        if ( !mainThread && (!(throwable instanceof RpcException)) ) {
            shouldDispatch = true;
        }
        if( mainThread || shouldDispatch ) {
            DevLogger.debug(WoodpeckerConstants.TAG, thread.getName() + throwable.getLocalizedMessage());
            File crashLogDirFile = LauncherApplicationAgent.getInstance().getApplicationContext().getExternalFilesDir("crashlog");
            // getExternalFilesDir returns null when external storage is unavailable: no crash file
            // then, only the framework agent.
            if(crashLogDirFile == null) return agent.uncaughtException(thread, throwable);
            if(!crashLogDirFile.exists())  crashLogDirFile.mkdir();
            // One file per kind of crash: a later main-thread crash overwrites only
            // lastmaincrash.log, and a later worker crash only lastothercrash.log.
            String fileName = "lastmaincrash.log";
            if(shouldDispatch) fileName = "lastothercrash.log";
            final File crashFile = new File(crashLogDirFile,fileName);
            // Deleting first means the file holds only the newest crash of its kind.
            if(crashFile.exists()) {
                crashFile.delete();
            }
            try {
                // A failed create is only logged; the PrintStream below can still open the file,
                // and its own failure is caught as an IOException.
                crashFile.createNewFile();
            } catch (IOException e) {
                DevLogger.error(WoodpeckerConstants.TAG, e.getLocalizedMessage());
            }
            PrintStream crashOutPrint = null;
            MicroApplicationContext microApplicationContext =
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            try{
                crashOutPrint = new PrintStream(crashFile);
                UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                // The logon line is left out when there is no helper or no user info.
                if(userInfoHelper!=null && userInfoHelper.getUserInfo( microApplicationContext) !=null) {
                    crashOutPrint.println("logonId="+userInfoHelper.getUserInfo( microApplicationContext).getLogonId());
                }
                crashOutPrint.println("appId="+ StartupPerformanceHelper.getLastStartAppId());
                crashOutPrint.println("TopActivity="+ StartupPerformanceHelper.getLastStartAppActivity());
                crashOutPrint.println("mobilegw="+mobileGwUrl);
                // A blank line separates the key=value header from the stack trace.
                crashOutPrint.println();
                throwable.printStackTrace(crashOutPrint);
            }catch(IOException ex) {
                DevLogger.error(WoodpeckerConstants.TAG, ex.getLocalizedMessage());
            }finally {
                IOUtil.closeStream(crashOutPrint);
            }

            final Bundle params = new Bundle();
            params.putString("path", "crashreport");
            params.putString("crashFilePath", crashFile.getAbsolutePath());
            final StringBuilder crashToastBuilder = new StringBuilder();
            if(mainThread) {
                crashToastBuilder.append("UI线程发生闪退");
            }else{
                crashToastBuilder.append("工作线程发生闪退");
            }
            // The notification is posted to the main looper instead of being shown from the
            // crashing thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("path", "crashreport");
                    params.putString("crashFilePath", crashFile.getAbsolutePath());
                    Intent intent = NotificationUtil.getNotificationIntent(params);

                    // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so repeated crashes update the file path it carries.
                    PendingIntent pendingIntent = PendingIntent.getService(LauncherApplicationAgent.getInstance().getApplicationContext(),
                            1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The same thread-kind text is used twice; the first argument also carries a
                    // suffix asking the user to tap to report.
                    NotificationUtil.warnNotification( crashToastBuilder.toString() +",点击报告给对应开发处理",  crashToastBuilder.toString(), pendingIntent);
                }
            });
        }
        return agent.uncaughtException(thread, throwable);
    }
}
