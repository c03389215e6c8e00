/*
 * Fluent builder for Defect: each with* call writes straight into one Defect instance and returns
 * the builder for chaining. build fills every field still at its unset value, null for strings and
 * 0 for ints, with a default constant, then hands out that same instance. A builder yields one
 * Defect; a second build call throws IllegalStateException.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.event;

/**
 * 缺陷Builder
 */
public class DefectBuilder {
    /**
     * Defaults applied by autoSetMissingValues; DEFAULT_NO goes to the reporter work number, and
     * no constant here covers assigner, tester, module, versions or defect id.
     */
    public static final String DEFAULT_PROJECTUNIQUEID = "cp_change_7633";

    public static final String DEFAULT_SOURCE = "开发小助手";

    public static final int DEFAULT_NO = 193721;

    public static final int DEFAULT_PLATFORMID = 39;

    public static final int DEFAULT_CLASSIFYID = 3348;

    public static final String DEFAULT_TITLE = "默认缺陷";

    public static final String DEFAULT_DESCRIPTION = "默认描述";

    public static final int DEFAULT_PHASEID = 45;

    public static final int DEFAULT_CAUSEID = 3633;

    public static final int DEFAULT_PRIORITYID = 34;

    public static final int DEFAULT_SEVERITYID = 30;

    /**
     * Created with the builder and changed in place by each with* call; build returns this very
     * object rather than a copy.
     */
    private final Defect defect = new Defect();
    /**
     * Flipped only after defaults are applied, so a second build sees true and throws; build being
     * synchronized keeps two threads from both passing the check.
     */
    private boolean alreadyBuilt = false;

    //以下是Builder接口,call chain method
    public DefectBuilder withAssignerWorkNo(int assignerWorkNo) {
        defect.setAssignerWorkNo(assignerWorkNo);
        return this;
    }

    public DefectBuilder withCauseId(int causeId) {
        defect.setCauseId(causeId);
        return this;
    }

    public DefectBuilder withClassifyId(int classifyId) {
        defect.setClassifyId(classifyId);
        return this;
    }

    public DefectBuilder withClientVersion(String clientVersion) {
        defect.setClientVersion(clientVersion);
        return this;
    }

    public DefectBuilder withCreateReleaseVersion(String createReleaseVersion) {
        defect.setCreateReleaseVersion(createReleaseVersion);
        return this;
    }

    public DefectBuilder withDescription(String description) {
        defect.setDescription(description);
        return this;
    }

    public DefectBuilder withDefectId(String defectId) {
        defect.setDefectId(defectId);
        return this;
    }

    public DefectBuilder withModuleId(int moduleId) {
        defect.setModuleId(moduleId);
        return this;
    }

    public DefectBuilder withPhaseId(int phaseId) {
        defect.setPhaseId(phaseId);
        return this;
    }

    public DefectBuilder withPlatformId(int platformId) {
        defect.setPlatformId(platformId);
        return this;
    }

    public DefectBuilder withPriorityId(int priorityId) {
        defect.setPriorityId(priorityId);
        return this;
    }

    public DefectBuilder withProjectUniqueId(String projectUniqueId) {
        defect.setProjectUniqueId(projectUniqueId);
        return this;
    }

    public DefectBuilder withReporterWorkNo(int reporterWorkNo) {
        defect.setReporterWorkNo(reporterWorkNo);
        return this;
    }

    public DefectBuilder withSeverityId(int severityId) {
        defect.setSeverityId(severityId);
        return this;
    }

    public DefectBuilder withTesterWorkNo(int testerWorkNo) {
        defect.setTesterWorkNo(testerWorkNo);
        return this;
    }

    public DefectBuilder withTitle(String title) {
        defect.setTitle(title);
        return this;
    }

    // build defect
    //以下是Builder的构造方法
    public synchronized Defect build() {
        if (alreadyBuilt) {
            throw new IllegalStateException("A defect can't be built twice");
        }
        // Runs only on the first build, filling gaps before the Defect leaves the builder.
        autoSetMissingValues();
        alreadyBuilt = true;
        return defect;
    }

    // fill unset fields with defaults
    private void autoSetMissingValues() {


        // Strings count as missing only when null, so an empty title or description set through
        // the builder is kept.
        if (defect.getTitle() == null)
            defect.setTitle(DEFAULT_TITLE);


        // Ints count as missing when 0, so an explicit 0 cannot survive: withCauseId(0) ends as
        // DEFAULT_CAUSEID, while withCauseId(5) stays 5.
        if (defect.getCauseId() == 0)
            defect.setCauseId(DEFAULT_CAUSEID);

        if (defect.getClassifyId() == 0)
            defect.setClassifyId(DEFAULT_CLASSIFYID);

        if (defect.getDescription() == null)
            defect.setDescription(DEFAULT_DESCRIPTION);

        if (defect.getPhaseId() == 0)
            defect.setPhaseId(DEFAULT_PHASEID);

        if (defect.getPlatformId() == 0)
            defect.setPlatformId(DEFAULT_PLATFORMID);

        if (defect.getPriorityId() == 0)
            defect.setPriorityId(DEFAULT_PRIORITYID);


        if (defect.getSeverityId() == 0)
            defect.setSeverityId(DEFAULT_SEVERITYID);

        if (defect.getProjectUniqueId() == null)
            defect.setProjectUniqueId(DEFAULT_PROJECTUNIQUEID);

        // Reporter is the only work number given a default; assigner and tester stay 0 when not
        // set.
        if (defect.getReporterWorkNo() == 0)
            defect.setReporterWorkNo(DEFAULT_NO);

        // The builder has no with* method for source and starts from a fresh Defect, so through
        // the builder source always ends up as DEFAULT_SOURCE.
        if (defect.getSource() == null)
            defect.setSource(DEFAULT_SOURCE);
    }
}
