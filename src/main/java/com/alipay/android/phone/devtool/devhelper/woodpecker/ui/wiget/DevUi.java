package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

/**
 * Toast style switch read by ToastFactory, where true selects the bundle's own platform toast
 * (DevToast) and false the reflective AntUI toast (AntToast).
 *
 * AntToast looks up AUToast.makeToast with the runtime class of the context as the exact parameter
 * type, so no declared signature (which takes a Context) is ever matched, and the lookup result is
 * then invoked without a null check. The platform toast is therefore the only route that yields a
 * toast, and this switch stays on.
 */
public class DevUi {

    private DevUi() {
    }

    public static boolean isAntUIEnabled() {
        return true;
    }
}
