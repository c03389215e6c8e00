/*
 * Builds one comma-separated analytics record per log() call, and main compresses each record and
 * posts it over HTTP. Callers set appId, pkgId, userId and spmId through setters that return this
 * for chaining. log() reads those fields together with SystemUtils values for time, terminal, OS,
 * device, CPU, memory and language, and writes "-" into every other column. Subclasses change only
 * the info column, by overriding info() as DevMasLogger does. Fields are read only inside log(),
 * so the setters must run first; an unset field shows up as the text "null".
 */
package com.mpaas.android.dev.helper.logging;

import com.mpaas.android.dev.helper.logging.mas.EnumMetaType;
import com.mpaas.android.dev.helper.logging.net.HttpClientUtil;
import com.mpaas.android.dev.helper.logging.net.HttpExecResult;
import com.mpaas.android.dev.helper.logging.utils.SystemUtils;
import com.mpaas.android.dev.helper.logging.utils.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MasLogger {

    /**
     * Filler written to each column that has no value; DevMasLogger.info() also returns it when
     * its map is empty.
     */
    public static final String NO_VALUE_VALUE = "-";

    private  String appId;
    private  String pkgId;

    private  String spmId; // 服务点
    private String userId;


    /**
     * When the system property mas.log.url is set, its value replaces the built-in upload address,
     * for example to point uploads at a test server.
     */
    public static String url(){
        return System.getProperty("mas.log.url", "https://cn-hangzhou-mas-log.cloud.alipay.com:443/loggw/logUpload.do");

    }


    public static void main(String[] args) throws IOException {
        System.out.print("hahah");

        for (int i = 0; i <100 ; i++) {
            // Each of the 100 iterations builds a fresh logger, so SystemUtils is queried anew for
            // every record.
            String info = new MasLogger().setSpmId("reportActive").setPkgId("com.mpaas.demo").setAppId("MPAASINNER").setUserId("111111").log();
            System.out.println(info);
            // The record is zipped to bytes and posted to url() with an empty string and the name
            // "xforwardedfor" as the extra arguments; an IOException thrown here leaves main and
            // ends the loop.
            HttpExecResult httpExecResult = HttpClientUtil.post(MasLogger.url(), new ByteArrayInputStream(ZipUtil.zip(info)),"",EnumMetaType.XFORWARDEDFOR.getName());
            System.out.println(httpExecResult.getResponseData());
        }
        System.out.print("hahah----");
    }


    public MasLogger setPkgId(String pkgId) {
        this.pkgId = pkgId;
        return this;
    }

    public MasLogger setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public MasLogger setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    // Builds one comma-separated log record; unused fields are filled with NO_VALUE_VALUE
    public String log(){
        // Columns are positional: there are 48 values, each followed by a comma, so the record
        // ends in a comma. Adding or moving an append shifts every later column. Values are not
        // escaped, so a comma inside one would split it into two columns.
        StringBuffer sb = new StringBuffer();
        sb.append("D-VM").append(",");
        sb.append(this.timestamp()).append(",");
        sb.append(this.workspace()).append(",");
        sb.append(this.enumVersion()).append(",");
        sb.append(this.loggingVersion()).append(",");
        sb.append(this.terminalId()).append(",");
        sb.append(this.prefixSequence()).append(",");
        // userId fills the 8th column and is repeated in the 26th.
        sb.append(this.userId()).append(",");
        sb.append("event").append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.spmId()).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        // The 23rd column is the only one a subclass can change, through info().
        sb.append(this.info()).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.userId()).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.device()).append(",");
        sb.append(this.osVersion()).append(",");
        sb.append(this.netType()).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.channel()).append(",");
        sb.append(this.lang()).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.cpu()).append(",");
        sb.append(this.maxFreq()).append(",");
        sb.append(this.totalMem()).append(",");
        // Nests the OS version and the device again as "romVersion=...^brand=...", so both values
        // appear twice in each record.
        sb.append(this.bundleVersion()).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");
        sb.append(this.NO_VALUE_VALUE).append(",");


        return sb.toString();
    }

    /**
     * With the values main sets, this yields "pkgId=com.mpaas.demo^appId=MPAASINNER"; a null field
     * is formatted as "null".
     */
    protected String info(){
        return String.format("pkgId=%s^appId=%s",this.pkgId, this.appId);
    }

    private String bundleVersion() {
        return  String.format("romVersion=%s^brand=%s",this.romVersion(), this.device());
    }

    private String romVersion() {
        return SystemUtils.osVersion();
    }

    private long totalMem() {
        return SystemUtils.mem();
    }

    private String maxFreq() {
        return  NO_VALUE_VALUE;
    }

    private int cpu() {
        return SystemUtils.cpu();
    }

    private String lang() {
        return SystemUtils.lang();
    }

    private String channel() {
        return NO_VALUE_VALUE;
    }

    private String netType() {
        return "WIFI";
    }

    /**
     * Both this and romVersion() come from SystemUtils.osVersion().
     */
    private String osVersion() {
        return this.romVersion();
    }

    private String device() {
        return SystemUtils.device();
    }

    private String spmId() {
        return this.spmId;
    }

    private String userId() {
        return this.userId;
    }

    private String prefixSequence() {
        return  SystemUtils.prefixSequence();
    }

    /**
     * Always yields "YOUR_MAS_APP_ID_ANDROID-default" for the 3rd column, because masAppId()
     * returns a constant.
     */
    private String workspace() {
        return this.masAppId() + "_ANDROID-default";
    }

    private String masAppId() {
        return "YOUR_MAS_APP_ID";
    }

    private String terminalId() {
        return SystemUtils.terminalId();
    }

    private String loggingVersion() {
        return "2";
    }

    private String enumVersion() {
        return SystemUtils.enumVersion();
    }

    private String timestamp() {
        return SystemUtils.timestamp();
    }

    public MasLogger setSpmId(String spmId) {
        this.spmId = spmId;
        return this;
    }
}
