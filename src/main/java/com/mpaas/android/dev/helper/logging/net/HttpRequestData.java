package com.mpaas.android.dev.helper.logging.net;

import java.util.Map;

/**
 * The request side of one HTTP call: URL, method, request line, headers, body, and the body size
 * when it went over the upload limit (0 otherwise).
 */
public class HttpRequestData {

    private String url;
    private String method;
    private String requestLine;
    private Map<String, String> header;
    /**
     * Any object. toString shows it through its own toString.
     */
    private Object body;
    /**
     * This size is never derived from the body here. It stays 0 until setMhsSecurityDataSize is
     * called.
     */
    private int mhsSecurityDataSize;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestLine(String requestLine) {
        this.requestLine = requestLine;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public int getMhsSecurityDataSize() {
        return mhsSecurityDataSize;
    }

    public void setMhsSecurityDataSize(int mhsSecurityDataSize) {
        this.mhsSecurityDataSize = mhsSecurityDataSize;
    }

    @Override
    public String toString() {
        // The whole body and all headers go into this text, so a large body gives an equally large
        // string.
        return "HttpRequestData{url=" + url + ", method=" + method + ", requestLine=" + requestLine
                + ", header=" + header + ", body=" + body + ", mhsSecurityDataSize=" + mhsSecurityDataSize + "}";
    }
}
