package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

public class ToastFactory {

    public static IDevToast create() {
        // When AntUI is reported enabled the platform toast is used; otherwise the reflective
        // AntUI toast.
        if (DevUi.isAntUIEnabled()) {
            return new DevToast();
        } else {
            return new AntToast();
        }
    }

}
