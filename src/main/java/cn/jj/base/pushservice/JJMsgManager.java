package cn.jj.base.pushservice;

import android.content.Context;
import android.database.Cursor;

import cn.jj.base.alarm.MatchAlarmReceiver;
import cn.jj.base.log.JJLog;
import cn.jj.base.provider.Provider;

import org.json.JSONObject;

/**
 * Loads the pending push message from the data store and sets the match alarm for it.
 */
public class JJMsgManager {
    private static final String TAG = "JJMsgManager";
    private static final String PUSH_MSG_KEY = "pushmsg";

    public static Context context;

    /** Loads the newest message stored under key "pushmsg": {"cap":..,"cont":..,"time":<ms>}. */
    public static void setPushData() {
        PushMsgInfo.set("", "", 0);
        Cursor cursor = context.getContentResolver().query(
                Provider.getContentUri(Provider.getPkgProviderAuthor(context), Provider.LocalDataColumns.TABLE_NAME),
                Provider.LocalDataColumns.ALL, Provider.LocalDataColumns.WHERE_KEY_IS, new String[] {PUSH_MSG_KEY},
                null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                JSONObject msg = new JSONObject(cursor.getString(1));
                PushMsgInfo.set(msg.optString("cap"), msg.optString("cont"), msg.optLong("time"));
            }
        } catch (Exception e) {
            JJLog.e(TAG, "setPushData " + e);
        } finally {
            cursor.close();
        }
    }

    /** Sets the match alarm for the pending message, if there is one. */
    public static void msgManager() {
        long time = PushMsgInfo.getTime();
        if (time > 0) {
            MatchAlarmReceiver.setAlarmClock(context, time);
        }
    }
}
