package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.JumpUtils;
import com.mpaas.android.dev.helper.utils.DevLogger;

/**
 * Target of the notification taps (NotificationUtil, WoodpeckerExceptionHandlerAgent). It hands
 * the extras on to the devhelper app as a startapp scheme, so WoodpeckerApp sees them as its
 * params: from=notification with op=default starts the tool, a path opens that page
 * (path=crashreport also carries crashFilePath).
 */
public class WoodpeckerRecvIntentService extends IntentService {
    private static final String TAG = "WoodpeckerRecvIntentService";
    private static final String SCHEME_PREFIX = "alipays://platformapi/startapp";

    public WoodpeckerRecvIntentService() {
        super("WoodpeckerRecvIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is forwarded without an intent; a tap always carries at least the extras set by
        // the notification.
        if (intent == null) {
            return;
        }
        // The scheme is built on this worker thread; only the jump itself is posted to the main
        // thread.
        final String scheme = buildScheme(intent.getExtras());
        DevLogger.debug(TAG, "notification tapped: " + scheme);
        // Apps and activities are started from the main thread, not this worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JumpUtils.processSchema(scheme);
            }
        });
    }

    /**
     * alipays://platformapi/startapp?appId=devhelper&path=...&... with every extra as a query
     * parameter, path first.
     */
    static String buildScheme(Bundle extras) {
        // appId always comes first, then path, then the remaining extras in keySet order. Keys and
        // values are percent-encoded by Uri.Builder.
        Uri.Builder builder = Uri.parse(SCHEME_PREFIX).buildUpon();
        builder.appendQueryParameter("appId", Constant.APPID);
        if (extras != null) {
            // String.valueOf turns non-string extras into text, e.g. a boolean true becomes
            // "true".
            Object path = extras.get("path");
            if (path != null) {
                builder.appendQueryParameter("path", String.valueOf(path));
            }
            for (String key : extras.keySet()) {
                // An "appId" extra is dropped so it cannot replace Constant.APPID, and path is
                // skipped because it was already added first.
                if ("appId".equals(key) || "path".equals(key)) {
                    continue;
                }
                Object value = extras.get(key);
                // Null extras are left out rather than written as "null".
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        return builder.build().toString();
    }
}
