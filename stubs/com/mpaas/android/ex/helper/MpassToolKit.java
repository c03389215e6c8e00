// Stand-in for the developer tool kit's entry point (com.mpaas.android.ex.helper, a separate
// library module not in this tree). install keeps the application (repeat calls with the same
// application change nothing, a different one replaces it);
// checkFloatPermissionOrRequest answers from the system overlay permission and, when it is
// missing, opens the system screen that grants it.
package com.mpaas.android.ex.helper;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MpassToolKit {

    private static final String TAG = "MpassToolKit";

    private static Application application;

    private MpassToolKit() {
    }

    public static synchronized void install(Application app) {
        if (app != null) {
            application = app;
        }
    }

    public static boolean checkFloatPermissionOrRequest(Context context) {
        if (context == null) {
            context = application;
        }
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen to grant the overlay permission", e);
        }
        return false;
    }
}
