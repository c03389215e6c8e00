package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

public class ToastFactory {

    public static IDevToast create() {
        // When AntUI is present its toast is used, through reflection; otherwise the platform
        // toast.
        if (DevUi.isAntUIEnabled()) {
            return new AntToast();
        } else {
            return new DevToast();
        }
    }

}
