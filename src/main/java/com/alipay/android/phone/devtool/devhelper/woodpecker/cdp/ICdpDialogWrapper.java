/*
 * Callback the wrappers use to show a title and text content over an activity.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.cdp;

import android.app.Activity;

public interface ICdpDialogWrapper {
    public void showDialog(Activity topActivity, String title, String content);
}
