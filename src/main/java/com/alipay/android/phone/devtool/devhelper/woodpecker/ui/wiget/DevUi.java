package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

/**
 * Toast style switch read by ToastFactory: true when the AntUI toast class (AUToast) is present,
 * which selects the reflective AntUI toast (AntToast); false selects the bundle's own platform
 * toast (DevToast).
 */
public class DevUi {

    private DevUi() {
    }

    public static boolean isAntUIEnabled() {
        // Checked again on every call; the result is not cached.
        try {
            Class.forName("com.alipay.mobile.antui.basic.AUToast");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
