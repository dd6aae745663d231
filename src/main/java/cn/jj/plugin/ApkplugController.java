/*
 * Looks up the launch intent of a package through JJUtil's current activity, adds param under
 * JJDefine.TAG_PARAM and starts it; a package with no launch intent, such as one not installed, is
 * only logged.
 */
package cn.jj.plugin;

import android.content.Intent;

import cn.jj.base.JJActivity;
import cn.jj.base.JJDefine;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJUtil;

/**
 * Starts another installed app (an APK plug-in) with the game's data.
 */
public class ApkplugController {
    private static final String TAG = "ApkplugController";

    public static void startApkPlug(String packagename, String param) {
        JJActivity activity = JJUtil.getActivity();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent == null) {
            JJLog.e(TAG, "not installed: " + packagename);
            return;
        }
        intent.putExtra(JJDefine.TAG_PARAM, param);
        activity.startActivity(intent);
    }
}
