package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain platform toast; resId is ignored and only text is shown.
 */
public class DevToast implements IDevToast {

    @Override
    public Toast makeToast(Context context, int resId, String text, int duration) {
        return  Toast.makeText(context,text,duration);
    }
}
