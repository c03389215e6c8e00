/*
 * Contract for a component that can be told to close its panel.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller;

public interface IClosePanel {

    /**
     * 关闭面板
     */
    void close();
}
