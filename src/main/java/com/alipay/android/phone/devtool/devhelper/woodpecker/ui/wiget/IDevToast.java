/*
 * A common toast-making contract that lets callers switch between implementations.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget;

import android.content.Context;
import android.widget.Toast;

public interface IDevToast {
    Toast makeToast(Context context, int resId,String text, int duration);
}
