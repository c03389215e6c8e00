package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain platform toast; resId is ignored and only str is shown.
 */
public class DevToast implements IDevToast {

    @Override
    public Toast makeToast(Context context, int resId, String str, int duration) {
        return  Toast.makeText(context,str,duration);
    }
}
