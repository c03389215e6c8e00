/*
 * Lets named threads die of a throwable through the default uncaught-exception handler and checks
 * what follows: the crash file chosen by thread kind, its header lines, the warning notification,
 * and the report sent when that notification is tapped. The report server is shared by all tests,
 * so each test counts its reports before tapping and compares against that count. The signed-in
 * user is set only where a test needs it and cleared after each test.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.HostHomeBundle;
import com.alipay.mobile.common.helper.UserInfoHelper;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.crashreport.CrashReportServer;
import com.alipay.mobile.framework.HostActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Crash capture: the agent that delayInit puts into the framework's uncaught-exception handler
 * writes the crash file and posts the warning notification; tapping it reports the file to the
 * crash-report server (the stand-in on 127.0.0.1 that the "woodpecker.server" setting names).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    private static CrashReportServer server;

    @BeforeClass
    public static void pointAtCrashReportServer() throws Exception {
        server = CrashReportServer.shared();
        // Set once before any test so the report upload goes to the shared server's base URL.
        System.setProperty(CrashReportServer.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void signOut() {
        // Clears the logon id so a later test does not write a signed-in user into its crash file.
        UserInfoHelper.getInstance().setLogonId(null);
    }

    @Test
    public void workerCrashIsWrittenNotifiedAndReportedWhenTapped() throws Exception {
        HostBoot.hostScreen();
        // Loading and opening the home bundle gives the crash header its appId and top activity.
        HostHomeBundle.load();
        HostHomeBundle.open(HostActivity.class);
        UserInfoHelper.getInstance().setLogonId("tester@example.com");

        crashOn("worker-1", new IllegalStateException("boom in worker"));

        String crash = read(crashFile("lastothercrash.log"));
        // The header lines come first and in this order: logonId, appId, TopActivity, then
        // mobilegw.
        assertTrue(crash, crash.startsWith("logonId=tester@example.com\nappId=" + HostHomeBundle.APP_ID + "\n"
                + "TopActivity=com.alipay.mobile.framework.HostActivity\nmobilegw="));
        assertTrue(crash, crash.contains("java.lang.IllegalStateException: boom in worker"));
        Notification notice = warning();
        assertEquals("工作线程发生闪退,点击报告给对应开发处理", notice.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("the bundle's icon", notice.getLargeIcon());

        // The shared server may already hold reports from earlier tests, so only growth after the
        // tap counts.
        int before = server.reports().size();
        tap(notice);
        List<String> reports = awaitReports(before);
        assertEquals(before + 1, reports.size());
        // The report sent is the crash file's text unchanged.
        assertEquals(crash, reports.get(before));
    }

    @Test
    public void threadKindDecidesTheFileAndRpcWorkerCrashesAreLeftOut() throws Exception {
        HostBoot.hostScreen();

        // The agent tells the UI thread by its name, "main" on a device.
        crashOn("main", new NullPointerException("boom on ui"));
        assertTrue(read(crashFile("lastmaincrash.log")).contains("java.lang.NullPointerException: boom on ui"));
        assertEquals("UI线程发生闪退,点击报告给对应开发处理", warning().extras.getString(Notification.EXTRA_TEXT));

        crashOn("rpc-worker", new RpcException(7, "gateway down"));
        // An RpcException on a worker thread writes no other-thread file.
        assertFalse(crashFile("lastothercrash.log").exists());

        crashOn("worker-2", new IllegalStateException("first"));
        crashOn("worker-3", new IllegalStateException("second"));
        String other = read(crashFile("lastothercrash.log"));
        // A later worker crash replaces the file, so only the latest crash is kept.
        assertTrue(other.contains("second"));
        assertFalse(other.contains("first"));
    }

    @Test
    public void tapAfterTheCrashFileIsGoneSendsNothing() throws Exception {
        HostBoot.hostScreen();
        crashOn("worker-4", new IllegalStateException("deleted later"));
        // Deleting the file before the tap leaves the service nothing to send.
        assertTrue(crashFile("lastothercrash.log").delete());

        int before = server.reports().size();
        tap(warning());
        // No report arrives, so awaitReports runs its full 3 s and the count stays the same.
        assertEquals(before, awaitReports(before).size());
    }

    /** Lets a thread die of the throwable, as the VM hands it to the default handler. */
    private static void crashOn(String threadName, final RuntimeException throwable) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw throwable;
            }
        }, threadName);
        thread.start();
        // The VM runs the default handler on the dying thread, so join returns only after the
        // handler is done.
        thread.join();
        // Lets the main-thread work the handler posted, such as the notification, run.
        HostBoot.runFor(50);
    }

    private static File crashFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("crashlog"), name);
    }

    private static Notification warning() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the warning posted under this tag and id.
        return shadowOf(manager).getNotification("woodpecker", 110110);
    }

    /** Sends the notification's intent and lets the system start the service it names. */
    private static void tap(Notification notice) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sending the intent only records the service start; it does not run the service.
        notice.contentIntent.send();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WoodpeckerRecvIntentService.class.getName(), service.getComponent().getClassName());
        // The service is built by hand and given one start command (flags 0, start id 1) to do the
        // tap's work.
        Robolectric.buildService(WoodpeckerRecvIntentService.class, service).create().startCommand(0, 1);
    }

    /** Runs the main looper until the server holds more than count reports, for at most 3 s. */
    private static List<String> awaitReports(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        // Each round runs the main looper for 20 ms and waits up to 20 ms on the server; once the
        // deadline passes, the list is returned as it stands.
        while (server.reports().size() <= count && System.currentTimeMillis() < end) {
            HostBoot.runFor(20);
            server.awaitMoreThan(count, 20);
        }
        return server.reports();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
