package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

/**
 * A bundle name and its version string (e.g. "10.2.3"), as read from assets/bundles.cfg by
 * BundleInfoPanel.
 */
public class BundleInfo {
    private String name;
    private String version;

    /**
     * Both values are stored as given, with no checks.
     */
    public BundleInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
