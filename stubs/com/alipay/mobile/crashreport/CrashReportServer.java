// Stand-in for the crash-report server that WoodpeckerConstants.WOODPECKER_CRASH_REPORT_URL names
// (WOODPECKER_SERVER + "/rest/crash"): a small HTTP server on 127.0.0.1 (a free port). A POST to
// /rest/crash carries one crash file's text; the server keeps it as one report and answers 200
// {"code":200,"total":<reports kept>}; an empty body gets 400, any other path or method 404.
// Runs point the setting (system property "woodpecker.server") at baseUrl().
package com.alipay.mobile.crashreport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public class CrashReportServer extends NanoHTTPD {

    public static final String SERVER_PROPERTY = "woodpecker.server";
    public static final String PATH = "/rest/crash";

    private static CrashReportServer shared;

    private final List<String> reports = new ArrayList<String>();

    private CrashReportServer() {
        super("127.0.0.1", 0);
    }

    /** The one server a run shares, started on first use. */
    public static synchronized CrashReportServer shared() throws IOException {
        if (shared == null) {
            CrashReportServer server = new CrashReportServer();
            server.start(SOCKET_READ_TIMEOUT, true);
            shared = server;
        }
        return shared;
    }

    /** The value for the "woodpecker.server" setting: scheme, host and port. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The reports kept so far, oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    /** Waits until more than count reports are kept or the time is up; returns what is kept. */
    public List<String> awaitMoreThan(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (reports.size() <= count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                reports.wait(left);
            }
            return new ArrayList<String>(reports);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !PATH.equals(session.getUri())) {
            return answer(Response.Status.NOT_FOUND, "{\"code\":404,\"msg\":\"no such path\"}");
        }
        String report;
        try {
            report = readBody(session);
        } catch (IOException e) {
            return answer(Response.Status.BAD_REQUEST, "{\"code\":400,\"msg\":\"unreadable body\"}");
        }
        if (report.trim().length() == 0) {
            return answer(Response.Status.BAD_REQUEST, "{\"code\":400,\"msg\":\"empty report\"}");
        }
        int total;
        synchronized (reports) {
            reports.add(report);
            total = reports.size();
            reports.notifyAll();
        }
        return answer(Response.Status.OK, "{\"code\":200,\"total\":" + total + "}");
    }

    private static Response answer(Response.Status status, String json) {
        return newFixedLengthResponse(status, "application/json", json);
    }

    private static String readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int left = length == null ? 0 : Integer.parseInt(length.trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = session.getInputStream();
        byte[] buffer = new byte[4096];
        while (left > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, left));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            left -= n;
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
