// Stand-in for the developer tool kit's SharedPrefsUtil (com.mpaas.android.ex.helper, a separate
// library module not in this tree): boolean settings kept in the app's default shared
// preferences file (<package>_preferences).
package com.mpaas.android.ex.helper.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

    private SharedPrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
