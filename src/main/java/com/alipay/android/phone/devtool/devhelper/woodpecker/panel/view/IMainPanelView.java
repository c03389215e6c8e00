/*
 * Contract for the main panel's view, which shows a list of panel entries and ends a loading
 * state; both calls return the view so they can be chained.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.view;

import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanel;

import java.util.List;

public interface IMainPanelView {
	IMainPanelView showEntries(List<MainPanel.Entry> entries);

	IMainPanelView stopLoading();

}
