/*
 * A singleton that holds at most one ContentObserver on the SMS provider. On any change it reads
 * the body of the newest inbox message and looks for a 4 to 8 digit code. If it finds one, it
 * sends the code as JSON to the Lua callback through JJUtil.RefreshByGL. Registering again drops
 * the earlier observer first.
 */
package cn.jj.base.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.jj.base.JJDefine;
import cn.jj.base.log.JJLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the SMS inbox and hands the verification code of each new message to Lua.
 */
public class JJSmsManager {
    private static final String TAG = "JJSmsManager";
    private static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * Changes are watched on the whole sms URI, but only the inbox is read.
     */
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    /** The first run of 4 to 8 digits that is not part of a longer run. */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private static JJSmsManager sInstance = null;

    private final Context mContext;
    private ContentObserver mObserver = null;

    private JJSmsManager(Context context) {
        mContext = context;
    }

    public static synchronized JJSmsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JJSmsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerSmsIdentityListener(final int callback) {
        unRegisterSmsIdentityListener();
        // The observer's handler runs on the main looper, so onChange and the query in
        // readIdentity run there.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                readIdentity(callback);
            }
        };
        // Passing true also catches changes under sub-paths such as the inbox; one message can set
        // off several onChange calls, and each one sends the same code again.
        mContext.getContentResolver().registerContentObserver(SMS_URI, true, mObserver);
    }

    public void unRegisterSmsIdentityListener() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private void readIdentity(int callback) {
        // Sorted by date descending, the first row is the newest inbox message; reading it needs
        // the READ_SMS permission.
        Cursor cursor = mContext.getContentResolver().query(SMS_INBOX_URI, new String[] {"body"},
                null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is the body, the only column asked for.
                Matcher matcher = CODE_PATTERN.matcher(cursor.getString(0));
                // For "Your code is 123456." the match is 123456; "1234567890" gives no match,
                // because a run of 10 digits is too long.
                if (matcher.find()) {
                    JSONObject json = new JSONObject();
                    json.put(JJDefine.TAG_SMS_IDENTIFY, matcher.group());
                    JJUtil.RefreshByGL(callback, json.toString());
                }
            }
        } catch (JSONException e) {
            JJLog.e(TAG, e.toString());
        } finally {
            cursor.close();
        }
    }
}
