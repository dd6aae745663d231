/*
 * Robolectric tests of the content provider and the push service. setUp builds the local-data
 * table URI from the authority held in the package metadata. The put and values helpers go through
 * the ContentResolver as app code would. The tests check row order and key filtering, and that the
 * database file and PushService both wait for the all-permissions flag. They also check that a
 * stored pushmsg JSON becomes an alarm; when it fires it shows a notification, which later
 * broadcasts cancel or reschedule.
 */
package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import cn.jj.base.provider.Provider;
import cn.jj.base.pushservice.PushService;
import cn.jj.base.util.JJUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The data store behind Provider, and the push reminders that PushService keeps in it. */
public class DataStorePushTest extends JJTestBase {
    private Application mApp;
    private ContentResolver mResolver;
    private Uri mLocal;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mLocal = Provider.getContentUri(Provider.getPkgProviderAuthor(mApp), Provider.LocalDataColumns.TABLE_NAME);
    }

    private void put(Uri table, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(Provider.LocalDataColumns.KEY, key);
        values.put(Provider.LocalDataColumns.VALUE, value);
        mResolver.insert(table, values);
    }

    /**
     * Appends the string at column index 2 of every matching row, each followed by ';', so no rows
     * gives "" and rows keep the provider's order; the assertions show that column holds the
     * value.
     */
    private String values(Uri table, String selection, String... args) {
        Cursor cursor = mResolver.query(table, null, selection, args, null);
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) {
            values.append(cursor.getString(2)).append(';');
        }
        cursor.close();
        return values.toString();
    }

    @Test
    public void authorityComesFromMetaData() throws Exception {
        assertEquals("cn.jj.content", Provider.getPkgProviderAuthor(mApp));
        // Removing the provider.authorities meta-data entry from the shadow package info must make
        // the authority lookup come back empty.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo("cn.jj").applicationInfo.metaData
                .remove("provider.authorities");
        assertEquals("", Provider.getPkgProviderAuthor(mApp));
    }

    @Test
    public void providerServesItsTables() {
        put(mLocal, "a", "1");
        put(mLocal, "b", "2");
        put(mLocal, "a", "3");
        // Rows come back newest first: inserting a, b, a gives 3;2;1;, and keys are not unique, so
        // the second a is a separate row.
        assertEquals("3;2;1;", values(mLocal, null));
        assertEquals("3;1;", values(mLocal, Provider.LocalDataColumns.WHERE_KEY_IS, "a"));
        ContentValues update = new ContentValues();
        update.put(Provider.LocalDataColumns.VALUE, "9");
        // Update and delete return the counts of rows they touched: one b row, then both a rows,
        // leaving only the updated 9.
        assertEquals(1, mResolver.update(mLocal, update, Provider.LocalDataColumns.WHERE_KEY_IS, new String[] {"b"}));
        assertEquals(2, mResolver.delete(mLocal, Provider.LocalDataColumns.WHERE_KEY_IS, new String[] {"a"}));
        assertEquals("9;", values(mLocal, null));
        assertEquals(Provider.CONTENT_TYPE, mResolver.getType(mLocal));

        Uri login = Provider.getContentUri("cn.jj.content", Provider.LoginDataColumns.TABLE_NAME);
        ContentValues user = new ContentValues();
        user.put(Provider.LoginDataColumns.NAME, "li");
        user.put(Provider.LoginDataColumns.PASSWORD, "pw");
        mResolver.insert(login, user);
        assertEquals("pw;", values(login, Provider.LoginDataColumns.WHERE_NAME_IS, "li"));
        // A table name the provider does not know must make the query throw
        // IllegalArgumentException; reaching the next line fails the test.
        try {
            values(Provider.getContentUri("cn.jj.content", "users"), null);
            throw new AssertionError("an unknown table was served");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void storeAndPushServiceWaitForAllPermissions() {
        File database = mApp.getDatabasePath("jjdata.db");
        startActivity();
        // Without the app_get_all_permission_state flag, starting the activity creates no database
        // file and starts no service.
        assertFalse(database.exists());
        assertNull(shadowOf(mApp).getNextStartedService());

        JJUtil.setBoolForKey("app_get_all_permission_state", true);
        startActivity();
        // Opens the file directly rather than through the provider, so the count reflects the
        // tables on disk: all three must exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN (?, ?, ?)",
                new String[] {"localdatas", "alldatas", "logindatas"});
        tables.moveToFirst();
        assertEquals(3, tables.getInt(0));
        tables.close();
        db.close();
        assertEquals(PushService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageSetsTheMatchAlarmAndItsNotification() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting the service with no pushmsg stored must schedule no alarm while still running
        // in the foreground.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        assertNull(alarms.getNextScheduledAlarm());
        // a foreground notification without a channel is refused from Android 8
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));
        service.destroy();

        // One hour ahead keeps the trigger in the future; the time in the stored JSON must come
        // back unchanged as the alarm's trigger.
        long time = System.currentTimeMillis() + 3600000;
        put(mLocal, "pushmsg", "{\"cap\":\"Match\",\"cont\":\"Starts at 8\",\"time\":" + time + "}");
        service = Robolectric.buildService(PushService.class).create().startCommand(0, 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());

        // the alarm goes off: MatchAlarmReceiver has the service show the message
        alarm.operation.send();
        // Broadcast delivery and the work it triggers run on the main looper, so the looper is
        // idled before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is expected under id 1, its title taken from cap and its text from cont
        // in the stored JSON.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Match", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at 8", shown.extras.getString(Notification.EXTRA_TEXT));
        // The cancel broadcast must remove every notification.
        mApp.sendBroadcast(new Intent("pushmsg.cancelNotification"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());

        put(mLocal, "pushmsg", "{\"cap\":\"Final\",\"cont\":\"Now\",\"time\":" + (time + 1000) + "}");
        // The dynamic-receiver broadcast makes the running service read pushmsg again, so the
        // alarm moves to the new time one second later.
        mApp.sendBroadcast(new Intent("pushmsg.dynamicreceiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time + 1000, alarms.getNextScheduledAlarm().getTriggerAtMs());
        service.destroy();
    }
}
