package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc;

/**
 * Attribute names of a view in the hierarchy dump: the "NAME value" lines of
 * ViewElement.toString() and the node attributes of SourceDocument. toString() gives the name.
 */
public enum ViewAttributesEnum {
    INDEX("index"),
    PACKAGE_NAME("package"),
    CLASS_NAME("class"),
    CONTENT_DESC("content-desc"),
    CHECKABLE("checkable"),
    CHECKED("checked"),
    CLICKABLE("clickable"),
    ENABLED("enabled"),
    FOCUSABLE("focusable"),
    FOCUSED("focused"),
    SCROLLABLE("scrollable"),
    LONG_CLICKABLE("long-clickable"),
    PASSWORD("password"),
    SELECTED("selected"),
    VISIBLE("visible"),
    BOUNDS("bounds"),
    TEXT("text"),
    HINT("hint"),
    RESOURCE_ID("resource-id"),
    VIEW_TAG("view-tag");

    /**
     * These strings are the attribute names seen by readers of the dump, so changing one changes
     * the document format. The constant names can be renamed freely.
     */
    private final String name;

    ViewAttributesEnum(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
