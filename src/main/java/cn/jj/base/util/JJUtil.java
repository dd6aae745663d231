package cn.jj.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import cn.jj.base.JJActivity;
import cn.jj.base.JJActivityHandler;
import cn.jj.base.JJDefine;
import cn.jj.base.JJLuaJavaBridge;
import cn.jj.base.log.JJLog;
import cn.jj.base.pushservice.PushService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared state: the running activity and its handler, the application context and the
 * preferences.
 */
public class JJUtil {
    private static final String TAG = "JJUtil";
    private static final String PREFS_NAME = "jj_prefs";

    /** A game keeps the screen on. */
    public static boolean isKeepScreenOn = true;

    public static JJActivity sActivity = null;
    private static JJActivityHandler sHandler = null;
    private static Context sContext = null;

    /** True while the activity is paused and the GL frame loop does not drive Lua. */
    public static volatile boolean sGLRenderPause = false;
    /** Held around every call into the engine that may run beside a frame. */
    public static final Object sGLCallSignal = new Object();

    public static void setActivity(JJActivity activity) {
        sActivity = activity;
    }

    public static JJActivity getActivity() {
        return sActivity;
    }

    public static void setHandler(JJActivityHandler handler) {
        sHandler = handler;
    }

    public static JJActivityHandler getHandler() {
        return sHandler;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /** A null value removes the key. */
    public static void setStringForKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void checkJJPushService() {
        sContext.startService(new Intent(sContext, PushService.class));
    }

    /**
     * Answers the Lua function {@code callback} with {@code jsondata} on the GL thread, through the
     * activity's handler (MSG_REFRESH_BY_GL).
     */
    public static void RefreshByGL(int callback, String jsondata) {
        JJActivityHandler handler = sHandler;
        if (handler == null) {
            JJLog.e(TAG, "RefreshByGL without an activity, callback=" + callback);
            return;
        }
        Message msg = handler.obtainMessage(JJDefine.MSG_REFRESH_BY_GL);
        Bundle bundle = new Bundle();
        bundle.putInt(JJDefine.TAG_CALLBACK, callback);
        bundle.putString(JJDefine.TAG_JSONDATA, jsondata);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** Calls the global Lua function {@code name} with {@code value} on the GL thread. */
    public static void callLuaGlobalFunction(final String name, final String value) {
        JJActivity activity = sActivity;
        if (activity == null) {
            JJLog.e(TAG, "callLuaGlobalFunction without an activity: " + name);
            return;
        }
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JJLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
            }
        });
    }

    /** Tells Lua's onBroadcastReceive that the broadcast {@code tag} now stands at {@code state}. */
    static void callLuaBroadcastReceive(String tag, Object state) {
        try {
            JSONObject json = new JSONObject();
            json.put(JJDefine.TAG_TAG, tag);
            json.put(JJDefine.TAG_STATE, state);
            callLuaGlobalFunction("onBroadcastReceive", json.toString());
        } catch (JSONException e) {
            JJLog.e(TAG, e.toString());
        }
    }
}
