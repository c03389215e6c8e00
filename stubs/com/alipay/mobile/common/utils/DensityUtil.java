// Stand-in for the host's DensityUtil: dp <-> px with the display density, rounded.
package com.alipay.mobile.common.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
