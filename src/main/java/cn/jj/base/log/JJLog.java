/*
 * Wraps android.util.Log behind one static switch that every method checks before writing.
 */
package cn.jj.base.log;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.jj.base.util.JJUtil;

/**
 * The app's log: silent unless the app is debuggable.
 */
public class JJLog {

    /**
     * Stays false until init runs, so messages logged before then are dropped.
     */
    private static boolean sEnabled = false;

    public static void init() {
        // Reads the FLAG_DEBUGGABLE bit of the application's flags; JJUtil's context must already
        // be set, or this throws.
        sEnabled = (JJUtil.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, msg);
        }
    }
}
