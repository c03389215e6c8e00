/*
 * Shape that fastjson binds a defect-service JSON reply onto: a top-level defect object and a
 * resultMes wrapper whose result holds an id and an untyped resultList. The two static parse
 * methods turn an org.json JSONObject into its text, let fastjson map that text onto this class
 * and pull out either the result list or the defect. Each returns null when the input is null or
 * the wanted level of the reply is absent. DefectItem, ModuleItem and ModuleRole are further plain
 * records, and the int constants name status and role values.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.event;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONObject;

public class DefectResponse {

    /**
     * Named status ids; UNKNOWN is -1, below every positive code listed here.
     */
    public static final int UNKNOWN = -1;

    public static final int OPEN = 2; //开启

    public static final int FIXED = 3; //已修复

    public static final int INVALID = 7; //无效

    public static final int CLOSED = 8;//已关闭

    public static final int REOPEN = 9;//重开

    public Defect getDefect() {
        return defect;
    }

    public void setDefect(Defect defect) {
        this.defect = defect;
    }

    public ResultMes getResultMes() {
        return resultMes;
    }

    public void setResultMes(ResultMes resultMes) {
        this.resultMes = resultMes;
    }

    /**
     * Each stays null when the reply has no matching key, which is what the parse methods check
     * before reading deeper.
     */
    private ResultMes resultMes;
    private Defect defect;

    /**
     * Middle level of the reply: resultMes holds result, which holds the id and the list.
     */
    public static class ResultMes {

        @Override
        public String toString() {
            return "ResultMes{" +
                    "result=" + result +
                    '}';
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        private Result result;
    }

    public static class Result {
        @Override
        public String toString() {
            return "Result{" +
                    "id=" + id +
                    ", resultList=" + resultList +
                    '}';
        }

        /**
         * The list has no element type, so fastjson cannot bind entries to DefectItem or
         * ModuleItem on its own; elements come back as its generic JSON values and need converting
         * by the caller.
         */
        public ArrayList getResultList() {
            return resultList;
        }

        public void setResultList(ArrayList resultList) {
            this.resultList = resultList;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        private int id;
        private ArrayList resultList;
    }

    /**
     * Record with a status id, assigner and tester work numbers, release version and defect id;
     * statusId is meant to hold one of the status constants above.
     */
    public static class DefectItem {
        private int statusId;//缺陷状态

        private int assignerWorkNo;//指派者工号

        private int testerWorkNo;//测试者工号

        private String createReleaseVersion;//缺陷提出的天碟版本

        private String defectId; //缺陷id

        public String getCreateReleaseVersion() {
            return createReleaseVersion;
        }

        public void setCreateReleaseVersion(String createReleaseVersion) {
            this.createReleaseVersion = createReleaseVersion;
        }

        public int getTesterWorkNo() {
            return testerWorkNo;
        }

        public void setTesterWorkNo(int testerWorkNo) {
            this.testerWorkNo = testerWorkNo;
        }

        public int getAssignerWorkNo() {
            return assignerWorkNo;
        }

        public void setAssignerWorkNo(int assignerWorkNo) {
            this.assignerWorkNo = assignerWorkNo;
        }

        public String getDefectId() {
            return defectId;
        }

        public void setDefectId(String defectId) {
            this.defectId = defectId;
        }

        public int getStatusId() {
            return statusId;
        }

        public void setStatusId(int statusId) {
            this.statusId = statusId;
        }
    }

    public static class ModuleItem {

        public static final String PLATFORM_ANDROID = "Android";

        //moduleID
        private int id;

        //平台
        private String platform;

        //模块名
        private String artifactId;

        private String devOwnerWorkNo;

        public String getArtifactId() {
            return artifactId;
        }

        public void setArtifactId(String artifactId) {
            this.artifactId = artifactId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }
    }

    /**
     * Record pairing a role id with a work number; the three constants are role id values for
     * roleId.
     */
    public static class ModuleRole {
        public static final int OWER_ROLE = 40;

        public static final int DEV_ROLE = 29;

        public static final int TEST_ROLE = 30;

        private int roleId;

        private int workNo;

        public int getRoleId() {
            return roleId;
        }

        public void setRoleId(int roleId) {
            this.roleId = roleId;
        }

        public int getWorkNo() {
            return workNo;
        }

        public void setWorkNo(int workNo) {
            this.workNo = workNo;
        }
    }

    /**
     * Returns null for null input or when resultMes or its result is missing, so callers must
     * null-check; an empty list in the JSON comes back as an empty list, not null.
     */
    public static ArrayList parseResultMes(JSONObject results) {
        ArrayList resultList = null;
        if (results != null) {
            // Goes through text because the input is an org.json object while binding is done by
            // fastjson; JSONObject.toString yields valid JSON, so errors here come from type
            // mismatches, which are not caught.
            DefectResponse defectResponse = JSON.parseObject(results.toString(), DefectResponse.class);

            if (defectResponse.getResultMes() != null) {
                if (defectResponse.getResultMes().getResult() != null) {
                    resultList = defectResponse.getResultMes().getResult().getResultList();
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the bound Defect itself, or null when the input is null or the reply carries no
     * defect key.
     */
    public static Defect parseDefect(JSONObject results) {
        Defect defect = null;
        if (results != null) {
            DefectResponse defectResponse = JSON.parseObject(results.toString(), DefectResponse.class);

            if (defectResponse.getDefect() != null) {
                defect = defectResponse.getDefect();
            }
        }
        return defect;
    }

}
