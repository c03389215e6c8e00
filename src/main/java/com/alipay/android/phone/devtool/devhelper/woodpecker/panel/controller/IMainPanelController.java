/*
 * Contract between the main panel view and its controller. The setters return a controller so
 * calls can be chained, getAllData builds the panel entries, and loadDataAndShow loads them and
 * passes them to the view.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.view.IMainPanelView;

import java.util.List;

public interface IMainPanelController {
    /**
     * 获取，主面板的所有数据
     */
    List<MainPanel.Entry> getAllData();

    /**
     * 设置视图
     */
    IMainPanelController setView(IMainPanelView mainPanel);

    /**
     * 设置上下文Context
     */
    IMainPanelController setContext(Context appContext);

    /**
     * 加载主面板原始数据，并进行显示
     */
    IMainPanelController loadDataAndShow();
}
