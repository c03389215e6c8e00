/*
 * Data holder for a defect: numeric ids for the assigner, tester and reporter work numbers,
 * platform, classify, module, phase, cause, priority and severity, plus string fields for
 * versions, source, defect id, project id, title and description. DefectBuilder fills one and
 * supplies defaults for unset fields, and DefectResponse.parseDefect obtains one by letting
 * fastjson bind a JSON reply onto this class through its setters and public field.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.event;

/**
 * 缺陷实体类
 */
public class Defect {
    /**
     * These ints default to 0, and DefectBuilder.build treats 0 as unset: classify, phase, cause,
     * priority, severity, platform and reporter get default constants, while assigner, tester and
     * module stay 0 if never set.
     */
    private int assignerWorkNo;//指派者工号

    private int testerWorkNo;//测试者工号

    private int reporterWorkNo;//创建者工号

    private int platformId;//平台编号

    private int classifyId;//类型编号

    private int moduleId;//模块编号

    private int phaseId;//缺陷阶段编号

    private int causeId;// 缺陷原因编号

    private int priorityId;//缺陷优先级编号

    private int severityId;//缺陷严重级别编号

    private String createReleaseVersion;//创建时天碟client版本

    private String clientVersion;//创建时想要修复的client版本

    /**
     * Not part of toString; DefectBuilder sets it to DEFAULT_SOURCE whenever it is still null.
     */
    private String source; //表示缺陷的来源

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreateReleaseVersion() {
        return createReleaseVersion;
    }

    public void setCreateReleaseVersion(String createReleaseVersion) {
        this.createReleaseVersion = createReleaseVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDefectId() {
        return defectId;
    }

    public void setDefectId(String defectId) {
        this.defectId = defectId;
    }

    /**
     * Public as well as reachable through getDefectId and setDefectId, so code may write it
     * directly; DefectBuilder gives it no default, so it stays null unless withDefectId is called.
     */
    public String defectId;

    public String getProjectUniqueId() {
        return projectUniqueId;
    }

    public void setProjectUniqueId(String projectUniqueId) {
        this.projectUniqueId = projectUniqueId;
    }

    /**
     * DefectBuilder replaces null with DEFAULT_PROJECTUNIQUEID at build time.
     */
    private String projectUniqueId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    //缺陷title
    private String title;

    //缺陷描述
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAssignerWorkNo() {
        return assignerWorkNo;
    }

    public void setAssignerWorkNo(int assignerWorkNo) {
        this.assignerWorkNo = assignerWorkNo;
    }

    public int getTesterWorkNo() {
        return testerWorkNo;
    }

    public void setTesterWorkNo(int testerWorkNo) {
        this.testerWorkNo = testerWorkNo;
    }

    public int getReporterWorkNo() {
        return reporterWorkNo;
    }

    public void setReporterWorkNo(int reporterWorkNo) {
        this.reporterWorkNo = reporterWorkNo;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(int phaseId) {
        this.phaseId = phaseId;
    }

    public int getCauseId() {
        return causeId;
    }

    public void setCauseId(int causeId) {
        this.causeId = causeId;
    }

    public int getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(int priorityId) {
        this.priorityId = priorityId;
    }

    public int getSeverityId() {
        return severityId;
    }

    public void setSeverityId(int severityId) {
        this.severityId = severityId;
    }

    /**
     * Lists defectId, projectUniqueId, quoted title and description, then the numeric ids; source,
     * createReleaseVersion and clientVersion are left out, and null strings print as null, e.g.
     * title='null'.
     */
    @Override
    public String toString() {
        return "Defect{" +
                ", defectId=" + defectId +
                ", projectUniqueId=" + projectUniqueId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", assignerWorkNo=" + assignerWorkNo +
                ", testerWorkNo=" + testerWorkNo +
                ", reporterWorkNo=" + reporterWorkNo +
                ", platformId=" + platformId +
                ", classifyId=" + classifyId +
                ", moduleId=" + moduleId +
                ", phaseId=" + phaseId +
                ", causeId=" + causeId +
                ", priorityId=" + priorityId +
                ", severityId=" + severityId +
                '}';
    }
}
