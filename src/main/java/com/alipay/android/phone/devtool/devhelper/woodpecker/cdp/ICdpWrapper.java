/*
 * Ad-space operations that the developer tool calls to inspect spaces by page or by code and to
 * show mock announcements and full-screen ads. CdpFactory chooses the implementation.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.cdp;

import android.app.Activity;

public interface ICdpWrapper {

    public void showCurrentAd(final Activity activity, final ICdpDialogWrapper dialogWrapper);

    public void showSpaceCodeAd(final Activity activity, final ICdpDialogWrapper dialogWrapper, String spaceCode);

    public void showTopAd(Activity topActivity, ICdpDialogWrapper dialogWrapper);

    public void showAllTopAd(boolean show);

    public void showNotifyAd();

    public void showNativeFullAd();

    public void showFloatAd();

    public void showH5FullAd();
}
