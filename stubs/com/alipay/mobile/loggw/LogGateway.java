// Stand-in for the log gateway that MasLogger.url() names (upload path /loggw/logUpload.do): a
// small HTTP server on 127.0.0.1 (a free port). A POST to the upload path carries one gzipped log;
// the gateway unzips it, keeps each non-empty line as a record and answers 200 with
// {"code":200,"count":<records taken from this post>,"total":<records kept>}, the JSON code that
// HttpExecResult.isSuccess reads. A body that does not unzip gets 400 {"code":400,...}; any other
// path or method 404. On stop, answers under way still go out. Runs point the setting (system
// property "mas.log.url") at url().
package com.alipay.mobile.loggw;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import fi.iki.elonen.NanoHTTPD;

public class LogGateway extends NanoHTTPD {

    public static final String URL_PROPERTY = "mas.log.url";
    public static final String PATH = "/loggw/logUpload.do";

    private static LogGateway shared;

    private final List<String> records = new ArrayList<String>();

    private LogGateway() {
        super("127.0.0.1", 0);
        setAsyncRunner(new DefaultAsyncRunner() {
            /** On stop, answers under way get up to two seconds to go out. */
            @Override
            public void closeAll() {
                long end = System.currentTimeMillis() + 2000;
                while (!getRunning().isEmpty() && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                super.closeAll();
            }
        });
    }

    /** Starts a new gateway on a free port of 127.0.0.1. */
    public static LogGateway open() throws IOException {
        LogGateway gateway = new LogGateway();
        gateway.start(SOCKET_READ_TIMEOUT, true);
        return gateway;
    }

    /** The one gateway a run shares, started on first use. */
    public static synchronized LogGateway shared() throws IOException {
        if (shared == null) {
            shared = open();
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + PATH;
    }

    /** The records kept so far, oldest first. */
    public List<String> records() {
        synchronized (records) {
            return new ArrayList<String>(records);
        }
    }

    /** Waits until at least count records are kept or the time is up; returns what is kept. */
    public List<String> awaitRecords(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (records) {
            while (records.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                records.wait(left);
            }
            return new ArrayList<String>(records);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !PATH.equals(session.getUri())) {
            return answer(Response.Status.NOT_FOUND, "{\"code\":404,\"msg\":\"no such upload path\"}");
        }
        String text;
        try {
            text = gunzip(readBody(session));
        } catch (IOException e) {
            return answer(Response.Status.BAD_REQUEST, "{\"code\":400,\"msg\":\"body is not a gzipped log\"}");
        }
        int count = 0;
        int total;
        synchronized (records) {
            for (String line : text.split("\n")) {
                if (line.trim().length() > 0) {
                    records.add(line);
                    count++;
                }
            }
            total = records.size();
            records.notifyAll();
        }
        return answer(Response.Status.OK, "{\"code\":200,\"count\":" + count + ",\"total\":" + total + "}");
    }

    /** Answers go out plain, with their length. */
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    private static Response answer(Response.Status status, String json) {
        return newFixedLengthResponse(status, "application/json", json);
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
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
        return out.toByteArray();
    }

    private static String gunzip(byte[] body) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
