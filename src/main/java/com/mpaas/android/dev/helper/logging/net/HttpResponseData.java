package com.mpaas.android.dev.helper.logging.net;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The response side of one HTTP call: status code (0 when no answer came), status line, headers,
 * text body, and the body size.
 */
public class HttpResponseData {

    /**
     * 0 until setCode is called.
     */
    private int code;
    private String statusLine;
    /**
     * Starts as an empty map, so getHeader is non-null unless setHeader(null) was called.
     */
    private Map<String, String> header = new HashMap<String, String>();
    private String data;
    private int mhsSecurityDataSize;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatusLine(String statusLine) {
        this.statusLine = statusLine;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getData() {
        return data;
    }

    /**
     * The body size (its UTF-8 bytes) follows the text set here.
     */
    public void setData(String data) {
        this.data = data;
        // Counts bytes, not chars: "ab中" is 3 chars but 5 UTF-8 bytes. Null data gives 0.
        this.mhsSecurityDataSize = data == null ? 0 : data.getBytes(Charset.forName("UTF-8")).length;
    }

    public int getMhsSecurityDataSize() {
        return mhsSecurityDataSize;
    }

    @Override
    public String toString() {
        // The body size is left out of this text.
        return "HttpResponseData{code=" + code + ", statusLine=" + statusLine + ", header=" + header
                + ", data=" + data + "}";
    }
}
