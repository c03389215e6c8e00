/*
 * Keeps one ongoing notification for the tool and rewrites it on each call. The static initializer
 * runs on first use and needs the launcher application context and the bundle resources. It
 * decodes the icons, builds the default PendingIntent to WoodpeckerRecvIntentService with op
 * "default", and sets the title, small icon, priority and ongoing flag on one shared builder.
 * Every notify method then sets text, ticker, large icon, content intent and time on that builder.
 * Each posts under the fixed tag and id, so a call replaces the previous notification rather than
 * adding one.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.WoodpeckerRecvIntentService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.lang.reflect.Field;

public class NotificationUtil {

    /**
     * Tag and id together name the single notification; posting again with the same pair replaces
     * it.
     */
    private static String NOTIFICATION_TAG = "woodpecker";
    private static int NOTIFICATION_ID = 110110;
    private static NotificationManager notificationManager;
    /**
     * One builder shared by all calls; values from the initializer, and any not set again, carry
     * over into every later post.
     */
    private static NotificationCompat.Builder notificationBuilder;
    private static PendingIntent pendingIntent;
    private static Bitmap warningIcon;
    private static Bitmap normalIcon;

    static {


        Resources resources = WoodpeckerUtil.getBundleResources();
        warningIcon = BitmapFactory.decodeResource(resources, R.drawable.woodpecker_normal_icon);
        normalIcon = BitmapFactory.decodeResource(resources, R.drawable.woodpecker_normal_icon);

        Application context = LauncherApplicationAgent.getInstance().getApplicationContext();
        Bundle bundle = new Bundle();
        bundle.putString("op", "default");
        Intent intent = getNotificationIntent(bundle);
        // The request code is NOTIFICATION_ID, and the intent carries op=default and
        // from=notification.
        pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID, intent, 32);


        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);

        String content = context.getString(R.string.title_activity_woodpecker_main);
        // The small icon is looked up by name in the host app's R class; -1 is used when it cannot
        // be found.
        notificationBuilder.setContentTitle(content)
                .setSmallIcon(getResourceId("drawable", "appicon_push"))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true);

    }

    public static void resetNotification() {
        notification("运行中", null);
    }

    /**
     * Posts with the default intent built at class load and the normal icon.
     */
    public static void notification(String content, String ticker) {
        notificationBuilder.setContentText(content)
                .setTicker(ticker)
                .setContentIntent(pendingIntent)
                .setLargeIcon(normalIcon)
                .setWhen(System.currentTimeMillis());
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    /**
     * Opens the given pendingIntent for this post only; the next call of the two-argument form
     * sets the stored default again.
     */
    public static void notification(String content, String ticker, PendingIntent pendingIntent){
        notificationBuilder.setContentText(content)
                .setTicker(ticker)
                .setContentIntent(pendingIntent)
                .setLargeIcon(normalIcon)
                .setWhen(System.currentTimeMillis());
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    /**
     * Same as notification, but with the warning icon.
     */
    public static void warnNotification(String content, String ticker) {
        notificationBuilder.setContentText(content)
                .setTicker(ticker)
                .setLargeIcon(warningIcon)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    public static void warnNotification(String content, String ticker, PendingIntent pendingIntent){
        notificationBuilder.setContentText(content)
                .setTicker(ticker)
                .setContentIntent(pendingIntent)
                .setLargeIcon(warningIcon)
                .setWhen(System.currentTimeMillis());
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    /**
     * Reads the int field resourceName from "<package>.R$<className>", for example
     * "<package>.R$drawable" for drawables; any failure leaves -1.
     */
    private static int getResourceId(String className, String resourceName){
        int resId = -1;
        try {
            Class<?> rClass = Class.forName(LauncherApplicationAgent.getInstance().getApplicationContext().getPackageName() + ".R$"+ className);
            Field field = rClass.getDeclaredField(resourceName);
            resId = (Integer) field.get(null);
        } catch(Exception ignored) {}
        return resId;
    }

    /**
     * Adds from=notification to the given bundle, changing the caller's object, or to a new bundle
     * when null. The intent targets WoodpeckerRecvIntentService in the launcher application
     * context.
     */
    public static Intent getNotificationIntent(Bundle bundle){
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("from","notification");
        Intent intent = new Intent(LauncherApplicationAgent.getInstance().getApplicationContext(), WoodpeckerRecvIntentService.class);
        intent.putExtras(bundle);
        return intent;
    }
}
