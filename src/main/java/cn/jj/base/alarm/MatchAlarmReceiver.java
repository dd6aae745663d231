/*
 * Schedules and cancels one wake-up alarm that targets this receiver; when it fires, onReceive
 * sends the pushmsg.displayNotification broadcast. Setting and cancelling build the same
 * PendingIntent, so each setAlarmClock call replaces the previous alarm and cancelAlarmClock
 * removes it.
 */
package cn.jj.base.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jj.base.log.JJLog;

/**
 * The match reminder: an alarm that, when it goes off, has PushService show the pending message.
 */
public class MatchAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "MatchAlarmReceiver";
    private static final String DISPLAYACTION = "pushmsg.displayNotification";

    private static PendingIntent getAlarmIntent(Context context) {
        // Request code 0 and an intent for this class give an equal PendingIntent on every call,
        // which is what lets set replace, and cancel find, the earlier alarm; FLAG_UPDATE_CURRENT
        // reuses that PendingIntent instead of making a second one.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, MatchAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setAlarmClock(Context context, long triggerAtMillis) {
        JJLog.i(TAG, "setAlarmClock at " + triggerAtMillis);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device; on newer
        // Android versions set is inexact and may deliver later than asked.
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getAlarmIntent(context));
    }

    public static void cancelAlarmClock(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JJLog.i(TAG, "onReceive");
        // Only the action is sent, with no extras, so whatever shows the message must look up its
        // content itself.
        context.sendBroadcast(new Intent(DISPLAYACTION));
    }
}
