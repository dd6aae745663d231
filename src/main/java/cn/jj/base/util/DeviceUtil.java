/*
 * Static helpers that read device and package facts through JJUtil's context, plus two that act on
 * the app: one posts a portrait request to the activity's handler, and one forwards battery
 * changes to Lua. All but requestPortrait need JJUtil.setContext to have run first.
 */
package cn.jj.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import cn.jj.base.JJDefine;
import cn.jj.base.log.JJLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Asks the activity for portrait. Posted to the main looper, so it reaches the handler that
     * the activity publishes later in its onCreate.
     */
    public static void requestPortrait() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If no handler is set by the time the post runs, the request is dropped silently.
                if (JJUtil.getHandler() != null) {
                    JJUtil.getHandler().sendEmptyMessage(JJDefine.MSG_REQUEST_PORTRAIT);
                }
            }
        });
    }

    /** Tells Lua the battery level in percent on each change. */
    public static void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once, and each call adds another receiver.
        JJUtil.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is scaled to percent: level 45 of scale 50 gives 90, and a scale of
                // zero or less sends the raw level.
                JJUtil.callLuaBroadcastReceive("battery", scale > 0 ? level * 100 / scale : level);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static String getApplicationName() {
        Context context = JJUtil.getContext();
        // The label is resolved through the package manager, so a localized label follows the
        // current locale.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getClientVersion() {
        Context context = JJUtil.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            JJLog.e(TAG, e.toString());
            // An empty string stands for a version that could not be read.
            return "";
        }
    }

    /** The time the installed APK was written, as "yyyy-MM-dd HH:mm:ss". */
    public static String getApkBuildTime() {
        File apk = new File(JJUtil.getContext().getApplicationInfo().sourceDir);
        // Uses the APK file's modification time in the default time zone; Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(apk.lastModified()));
    }
}
