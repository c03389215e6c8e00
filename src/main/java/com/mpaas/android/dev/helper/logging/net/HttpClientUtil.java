/*
 * Sends GET and POST requests through a fresh AndroidHttpClient per call and captures request and
 * response details into an HttpExecResult. Each public send method builds an HttpRequestBase and
 * hands it to executeRequest. executeRequest adds the login cookie and checks the Content-type to
 * pick a body-reading mode. It also rejects oversized RPC POST bodies before any network call. The
 * static connManager is overwritten by every createHttpClient call, so it only refers to the most
 * recently created client. Failures never throw out of executeRequest; they show up as code 0, or
 * -1000 for the size limit.
 */
package com.mpaas.android.dev.helper.logging.net;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.mpaas.android.dev.helper.logging.utils.IOUtils;
import com.mpaas.android.dev.helper.logging.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    private static final String TAG = HttpClientUtil.class.getName();

    private static final String NEW_PB_CONTENT_TYPE = "application/json";

    private static final String OLD_PB_CONTENT_TYPE = "application/protobuf";

    private static final int SOCKET_TIMEOUT = 15000;

    private static final int CONNECTION_TIMEOUT = 15000;

    private static final int CONNECTION_REQUEST_TIMEOUT = 15000;

    /**
     * Limit in kilobytes; passPackageSizeLimit compares against 300 * 1024 = 307200 bytes.
     */
    private static final int REQUEST_BODY_LIMIT = 300;

    /**
     * 用于pb编解码
     */
    private static final String PB_VERSION = "2.0";

    /**
     * 最大连接数
     */
    private static final int MAX_TOTAL_CONNECTIONS = 800;

    /**
     * http最大连接数
     */
    private static final int MAX_ROUTE_CONNECTIONS = 400;

    /**
     * 最多头部
     */
    private static final int MAX_HEADER_COUNT = 200;

    /**
     * 最大长度
     */
    private static final int MAX_LINE_LENGTH = 2000;

    /**
     * 空闲时间 30MS
     */
    private static final int IDLE_TIME = 30;

    private static final String COD_UTF8 = "UTF-8";

    /**
     * 连接管理器
     */
    private static ClientConnectionManager connManager = null;

    /**
     * 登录用户名
     */
    private static String loginUser = "mhs_auto_tester";

    /**
     * 遇上线分配上文头的key
     */
    private static final String RPC_OPERATE_HEAD = "Operation-Type";

    /**
     * 创建HttpClient
     *
     * @return HttpClient
     */
    public static AndroidHttpClient createHttpClient() {

        // An empty user agent string is passed; the caller owns the client and must close it, as
        // executeRequest does in its finally block.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");

        connManager = httpClient.getConnectionManager();
        connManager.closeIdleConnections(IDLE_TIME, TimeUnit.MILLISECONDS);
        connManager.closeExpiredConnections();
        return httpClient;
    }

    /**
     * 发送get请求，返回结果
     *
     * @param url 请求url
     * @return HttpExecResult
     */
    public static HttpExecResult get(String url) {
        HttpGet get = new HttpGet(url);
        return executeRequest(get);
    }

    /**
     * 发送get请求，返回结果
     *
     * @param headersMap 请求头参数
     * @param url        请求url
     * @return HttpExecResult
     */

    public static HttpExecResult get(String url, Map<String, String> headersMap) {
        HttpGet get = new HttpGet(url);
        // Entries with a null or empty key or value are skipped silently rather than sent as empty
        // headers.
        if (headersMap != null && !headersMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                if (StringUtils.isBlank(entry.getKey()) || StringUtils.isBlank(entry.getValue())) {
                    continue;
                }
                get.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return executeRequest(get);
    }

    /**
     * 发送post请求，返回结果
     *
     * @param xForwardedFor 请求header
     * @param host          请求host地址
     * @param xForwardedForName 请求header
     * @param inStream      请求数据
     * @return HttpExecResult
     */
    public static HttpExecResult post(String host, InputStream inStream, String xForwardedFor,
                                      String xForwardedForName) throws RuntimeException, IOException {
        HttpPost post = new HttpPost(host);

        // available() serves both as the emptiness test and as the entity length, so a stream
        // reporting 0 sends the POST with no body at all.
        if (inStream != null && inStream.available() > 0) {
            InputStreamEntity arrayEntity = new InputStreamEntity(inStream, inStream.available());

            post.setEntity(arrayEntity);
        }

        // The header is only set when both name and value are non-empty; passing "" for either
        // means no forwarding header is sent.
        if (StringUtils.isNotBlank(xForwardedFor) && StringUtils.isNotBlank(xForwardedForName)) {
            post.setHeader(xForwardedForName, xForwardedFor);
        }

        return executeRequest(post);
    }

    public static Map<String, String> getCommonHeaders()
    {
        // A new map on each call, so callers may modify it without affecting later requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", "loginName="+loginUser);
        return headers;
    }

    private static HttpExecResult executeRequest(HttpRequestBase requestBase)
    {
        Map<String, String> commonHeadersMap = getCommonHeaders();
        for(Map.Entry<String, String> item : commonHeadersMap.entrySet())
        {
            // setHeader replaces any caller-supplied header of the same name, so the login Cookie
            // always wins over one passed in headersMap.
            requestBase.setHeader(item.getKey(), item.getValue());
        }

        boolean isOldPB = true;

        // Only headers already on the request count; a GET with no Content-type ends up on the
        // non-protobuf path.
        Header[] contentTypeHeaders = requestBase.getHeaders("Content-type");
        //新老pb判断
        isOldPB = judgePbByHeader(contentTypeHeaders);

        HttpExecResult result = new HttpExecResult();
        result.setUrl(requestBase.getURI().toString());
        result.setReqHeaders(createHeader(requestBase.getAllHeaders(), loginUser));
        result.setMethod(requestBase.getMethod());
        result.setRequestLine(requestBase.toString());

        //1.0上线包大小判断
        int dataSize = passPackageSizeLimit(requestBase);

        if (dataSize > 0) {
            result.setCode(-1000);
            result.setErrorMessage(String.format("请求数据包超过上线,上限:%dK,实际:%dK", REQUEST_BODY_LIMIT,
                    dataSize / 1024));
            result.getRequestData().setMhsSecurityDataSize(dataSize);
            return result;
        }

        AndroidHttpClient httpClient = null;

        // Stays 0 if execute throws before a status line is read, and the catch below sets 0 on any
        // later failure, so callers see code 0 whenever the call fails.
        int code = 0;
        try {

            // A new client per request means no connections are reused across calls.
            httpClient = createHttpClient();

            HttpResponse response = httpClient.execute(requestBase);

            StatusLine line = response.getStatusLine();

            code = line.getStatusCode();

            result.setCode(code);

            HttpEntity entity = response.getEntity();

            String contentEncoding = "";

            if (entity != null && entity.getContentEncoding() != null) {
                Header header = entity.getContentEncoding();
                contentEncoding = header.getValue();
            }

            String contentTypeValue = "";
            if (entity != null && entity.getContentType() != null) {
                Header header = entity.getContentType();
                contentTypeValue = header.getValue();
            }

            result.setRspHeaders(createHeader(response.getAllHeaders(), null));
            result.setStatusLine(response.getStatusLine().toString());

            String rspText = null;
            if (entity != null) {

                // Three read modes. With protobuf content, only raw bytes are kept and rspData
                // stays null. With a Content-Encoding header, EntityUtils decodes the text and
                // bytes stay unset. Otherwise, both the bytes and their UTF-8 text are stored.
                if (isOldPB) {
                    result.setBytes(IOUtils.toByteArray(entity.getContent()));
                }
                else if (StringUtils.isNotBlank(contentEncoding)) {
                    rspText = EntityUtils.toString(entity);
                }
                else {
                    byte[] bytes = IOUtils.toByteArray(entity.getContent());
                    result.setBytes(bytes);
                    rspText = new String(bytes, COD_UTF8);
                }
            }

            result.setRspData(rspText);
        }
        catch (Throwable e) {
            // Any failure, including errors while reading the body, is logged, and the partly
            // filled result is returned with code 0, not the status already read.
            Log.e(TAG, e.getMessage());
            // Overwrites any status already read, so a failure while reading the body still
            // reports code 0.
            result.setCode(0);
        }
        finally {
            handleFinally(requestBase);
            if (httpClient != null) {
                // Runs after the body has been fully read above, so closing here does not cut off
                // the response.
                httpClient.close();
            }
        }
        return result;
    }

    private static boolean judgePbByHeader(Header[] contentTypeHeaders) {
        // No Content-type header means not protobuf.
        if (contentTypeHeaders.length == 0) {
            return false;
        }
        else {
            Header contentType = contentTypeHeaders[0];
            // Only the first header is checked, and the match is exact and case-sensitive; a value
            // such as "application/protobuf; charset=UTF-8" is treated as non-protobuf.
            return contentType.getValue().equals(OLD_PB_CONTENT_TYPE);
        }
    }

    /**
     * @param requestBase
     */
    private static void handleFinally(HttpRequestBase requestBase) {

    }

    /**
     * Values are URL-decoded as UTF-8, and the raw value is kept when decoding throws. Because the
     * result is a HashMap, a repeated header name keeps only its last value. executeRequest passes
     * loginUser for request headers and null for response headers, so LOGINUSER appears only in
     * the request map.
     */
    public static Map<String, String> createHeader(Header[] headers, String loginUser) {

        Map<String, String> headerMap = new HashMap<String, String>();

        for (Header header : headers) {
            try {
                headerMap.put(header.getName(), URLDecoder.decode(header.getValue(), COD_UTF8));

            }
            catch (Exception e) {
                headerMap.put(header.getName(), header.getValue());
            }

        }
        if (StringUtils.isNotBlank(loginUser)) {
            headerMap.put("LOGINUSER", loginUser);
        }

        return headerMap;
    }

    /**
     * 1.0包大小分界线
     *
     * @param requestBase
     * @return
     */
    public static int passPackageSizeLimit(HttpRequestBase requestBase) {
        // Returns 0 when within the limit and the body length when over it. Only POST requests
        // carrying an Operation-Type header are checked. An unknown content length of -1 counts as
        // within the limit.
        int dataSize = 0;
        String requestType = requestBase.getMethod();
        if (requestType.equalsIgnoreCase("POST")) {

            Header rpcOperate = requestBase.getFirstHeader(RPC_OPERATE_HEAD);

            if (rpcOperate != null) {

                // The cast relies on the method check above; only HttpPost builds requests with
                // method POST here.
                HttpPost post = (HttpPost) requestBase;

                HttpEntity entity = post.getEntity();

                if (entity != null) {
                    long dataLength = entity.getContentLength();
                    if (dataLength > (REQUEST_BODY_LIMIT * 1024)) {
                        //超过分界线就放回数据长度
                        dataSize = (int) dataLength;
                    }
                }
            }
        }
        return dataSize;
    }
}
