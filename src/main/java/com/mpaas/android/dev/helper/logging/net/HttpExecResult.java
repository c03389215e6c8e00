/*
 * Collects one HTTP exchange: request details go into a HttpRequestData and response details into
 * a HttpResponseData, both created per instance. Most setters forward straight into those two
 * objects, while the error message, raw body bytes and count live on this object. HttpClientUtil
 * fills it during executeRequest. Success can be judged two ways: by the HTTP status or by a JSON
 * "code" field in the body.
 */
package com.mpaas.android.dev.helper.logging.net;

import com.mpaas.android.dev.helper.logging.utils.JSonUtils;

import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpExecResult {

    /**
     * 服务端返回的traceid
     */
    public final static String TRACE_ID_HEADER = "Mgw-TraceId";

    private String errorMessage = "";

    /**
     * 请求数据
     */
    private HttpRequestData requestData;

    private HttpResponseData responseData;

    private byte[] bytes;

    /**
     * 测试次数
     */
    private int count;

    {
        // Instance initializer, so requestData and responseData are non-null from construction and
        // the forwarding setters never hit null.
        requestData = new HttpRequestData();
        responseData = new HttpResponseData();
    }

    /**
     * Parses the response body as JSON and succeeds only when its "code" field equals 200. Invalid
     * JSON leaves jo null, and a missing or non-int code makes getInt return Integer.MIN_VALUE, so
     * both yield false rather than throwing.
     */
    public static boolean isSuccess(HttpExecResult result) {

        boolean isSuccess = false;
        if (result != null && result.getResponseData() != null && result.getResponseData().getData
            () != null) {

            JSONObject jo = null;
            try {
                jo = new JSONObject(result.getResponseData().getData());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            int code = JSonUtils.getInt(jo, "code");

            switch (code) {
                case 200:
                    isSuccess = true;
                    break;
            }

        }
        return isSuccess;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setRequestLine(String requestLine) {
        requestData.setRequestLine(requestLine);
    }

    public void setRspData(String rspData) {
        responseData.setData(rspData);
    }

    public void setCode(int code) {
        responseData.setCode(code);
    }

    public int getCode() {
        return responseData.getCode();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRspHeaders(Map<String, String> headers) {
        responseData.setHeader(headers);
    }

    public void setReqHeaders(Map<String, String> headers) {
        requestData.setHeader(headers);
    }

    public void setUrl(String url) {
        requestData.setUrl(url);
    }

    public void setReqData(Object reqData) {
        requestData.setBody(reqData);
    }

    public void setStatusLine(String statusLine) {
        responseData.setStatusLine(statusLine);
    }

    public void setMethod(String method) {
        requestData.setMethod(method);
    }

    public String getErrorMessage() {

        return errorMessage;
    }

    public HttpRequestData getRequestData() {

        return requestData;
    }

    public HttpResponseData getResponseData() {
        return responseData;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] fetchBytes() {
        return bytes;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 是否服务端返回成功
     * 判断httpcode在2xx范围内
     *
     * @return
     */
    public boolean isSuccess() {
        int statusCode = this.responseData.getCode();
        // True for 200 through 299; the code 0 or -1000 set on failure is always false.
        return statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    /**
     * 从返回的请求中获取自定义的头信息
     *
     * @param headerName
     * @return
     */
    public String getResponseHeader(String headerName) {
        Map<String, String> rspHeader = this.responseData.getHeader();
        // Lookup is by exact key in the stored map, so the header name must match the case the
        // server used.
        return rspHeader.get(headerName);
    }

    public int getSecurityRequestSize() {
        return requestData.getMhsSecurityDataSize();
    }

    public int getSecurityResponseSize() {
        // Prefers the length of the stored raw body, which executeRequest sets for protobuf and
        // unencoded responses. Otherwise it falls back to the size held in the response data.
        return bytes != null ? bytes.length : responseData.getMhsSecurityDataSize();
    }

    /**
     * 获取响应对象
     *
     * @return
     */
    public String getResponseMsg() {
        HttpResponseData httpResponseData = getResponseData();
        // responseData is always set by the initializer, so the fallback text only appears if it
        // is otherwise replaced.
        return null == httpResponseData ? "HttpResponseData is null" : httpResponseData
            .getData();
    }
}
