/*
 * Builds notifications with the launcher icon and posts them through the system
 * NotificationManager, creating the app's channel first on Android 8 and later. All of them share
 * one channel and one intent that opens the activity; cancelNotification removes every
 * notification the app has posted.
 */
package cn.jj.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jj.R;
import cn.jj.base.JJActivity;

/**
 * The app's notifications; tapping one opens the game.
 */
public class JJNotificationManager {
    private static final String CHANNEL_ID = "jj_push";

    private static NotificationManager getManager() {
        return (NotificationManager) JJUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void notification(int id, String title, String content) {
        Context context = JJUtil.getContext();
        NotificationManager manager = getManager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists makes no second channel; its name follows the
            // current app label.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    DeviceUtil.getApplicationName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 for every notification makes them all share one PendingIntent, updated in
        // place.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, JJActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(open)
                .setAutoCancel(true);
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }

    public static void cancelNotification() {
        getManager().cancelAll();
    }
}
