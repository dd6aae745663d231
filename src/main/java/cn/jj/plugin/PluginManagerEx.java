/*
 * Builds an explicit intent for the named class in the named package and puts plugindata under
 * JJDefine.TAG_PLUGIN_DATA. It starts the intent from JJUtil's current activity. When no such
 * activity resolves, the ActivityNotFoundException is caught and only logged, so callers get no
 * signal.
 */
package cn.jj.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import cn.jj.base.JJDefine;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJUtil;

/**
 * Starts a plug-in: an activity of another package, with the game's data.
 */
public class PluginManagerEx {
    private static final String TAG = "PluginManagerEx";

    public static void performStartPlugin(String packagename, String pluginname, String plugindata) {
        Intent intent = new Intent();
        intent.setClassName(packagename, pluginname);
        intent.putExtra(JJDefine.TAG_PLUGIN_DATA, plugindata);
        try {
            JJUtil.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            JJLog.e(TAG, "plugin not found: " + packagename + "/" + pluginname);
        }
    }
}
