/*
 * A singleton that holds the application context. setContext must run before initContentData,
 * which opens the database once so that its file and tables exist.
 */
package cn.jj.base.provider;

import android.content.Context;

import cn.jj.base.log.JJLog;

/**
 * Opens the app's data store, creating its database and tables on first use.
 */
public class ContentProviderManager {
    private static final String TAG = "ContentProviderManager";

    private static final ContentProviderManager sInstance = new ContentProviderManager();
    private static Context sContext = null;

    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold an activity.
        sContext = context.getApplicationContext();
    }

    public static ContentProviderManager getInstance() {
        return sInstance;
    }

    public void initContentData() {
        JJContentProvider.DatabaseHelper helper = new JJContentProvider.DatabaseHelper(sContext);
        // getWritableDatabase runs DatabaseHelper.onCreate when the file is new; the helper is
        // then closed right away.
        JJLog.i(TAG, "initContentData " + helper.getWritableDatabase().getPath());
        helper.close();
    }
}
