/*
 * Plain public tally for a view: image-view counts with and without a description, plus text, list
 * and focus flags.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.db;

public class ViewInfo {
	public int iImageViewWithDescription = 0;
	public int iImageViewNoDescription = 0;
	public boolean hasTextView = false;
	public boolean hasListView = false;
	public boolean focusable = false;
}
