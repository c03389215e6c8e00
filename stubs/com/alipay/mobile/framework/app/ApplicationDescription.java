// Stand-in for the host framework's ApplicationDescription: names an app class and its app id.
package com.alipay.mobile.framework.app;

public class ApplicationDescription {
    private String name;
    private String className;
    private String appId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
