/*
 * Holds the log tag and the app id that MetaInfo registers.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

public class Constant {
    public static final String TAG = "devhelper";

    public static final String APPID = "devhelper";

}
