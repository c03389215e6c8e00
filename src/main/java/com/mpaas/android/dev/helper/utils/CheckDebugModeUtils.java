/*
 * Answers two questions from the app's own ApplicationInfo: whether the app is debuggable, and
 * whether the application meta-data in the manifest sets devhelper_start to true. The second
 * answer is read once and cached in a static field.
 */
package com.mpaas.android.dev.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CheckDebugModeUtils {

    /**
     * 判断一个应用是否为debug模式
     *
     * @param context Context
     * @return 是否为Debug模式
     */
    public static boolean checkDebugMode(Context context) {
        if (context != null) {
            ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
            // A null context gives false rather than throwing.
            return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        return false;
    }

    public static final String DEVHELPER_START = "devhelper_start";

    private static boolean forceStartWithAndroidManifestFlag(Context context) {

        boolean forceStart = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled. A missing key, missing meta-data
            // or unknown package all give false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                forceStart = applicationInfo.metaData.getBoolean(DEVHELPER_START, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return forceStart;
    }

    public static Boolean FLAG_DEVHEPER_FORCE = null;


    /**
     * 查找AndroidManifest是否有devhelper_start的标示
     */
    public static boolean forceStartWithAndroidManifestFlagWithCached(Context context) {

        // Only the first call reads the manifest, and that call needs a non-null context. Later
        // calls return the stored value and ignore context until FLAG_DEVHEPER_FORCE is set back
        // to null.
        if (FLAG_DEVHEPER_FORCE == null) {
            FLAG_DEVHEPER_FORCE = forceStartWithAndroidManifestFlag(context);
        }
        return FLAG_DEVHEPER_FORCE;
    }
}
