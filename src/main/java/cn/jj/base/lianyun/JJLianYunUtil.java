package cn.jj.base.lianyun;

import android.app.Activity;
import android.content.Intent;

import cn.jj.base.JJDefine;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJUtil;

/**
 * Remembers the partner app that launched the game, and its data, for the game's login.
 */
public class JJLianYunUtil {
    private static final String TAG = "JJLianYunUtil";
    public static final String KEY_PACKAGE_NAME = "lianyun_packagename";
    public static final String KEY_PARAM = "lianyun_param";

    /** A launch without the extras is an ordinary one and clears what an earlier launch left. */
    public static void checkLauncherMode(Activity activity, Intent intent) {
        String packageName = intent == null ? null : intent.getStringExtra(JJDefine.TAG_PACKAGE_NAME);
        JJLog.i(TAG, "checkLauncherMode packagename=" + packageName);
        JJUtil.setStringForKey(KEY_PACKAGE_NAME, packageName);
        JJUtil.setStringForKey(KEY_PARAM, packageName == null ? null : intent.getStringExtra(JJDefine.TAG_PARAM));
    }
}
