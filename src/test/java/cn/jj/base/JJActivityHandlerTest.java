/*
 * Tests that each message the Lua side posts to the activity's handler has its effect. Every test
 * starts the activity first. send, engineSaw, awaitEngine, drainGL and mActivity are inherited
 * from JJTestBase, and engine calls are matched as call strings. The cases cover the
 * keep-screen-on flag, orientation requests, GL-thread callbacks and battery and network
 * broadcasts. They also cover clipboard copy and read, setting a result, finishing and deeplinks.
 */
package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.WindowManager;

import cn.jj.base.util.JJUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The messages the Lua side sends to JJActivityHandler. */
public class JJActivityHandlerTest extends JJTestBase {
    private Application mApp;

    @Before
    public void start() {
        mApp = RuntimeEnvironment.getApplication();
        startActivity();
    }

    /**
     * Builds a Bundle from alternating key and value arguments. Integer and Boolean values are
     * stored as such and anything else, null included, is cast to String. An odd argument count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundle(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                bundle.putInt((String) keysAndValues[i], (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) keysAndValues[i], (Boolean) value);
            } else {
                bundle.putString((String) keysAndValues[i], (String) value);
            }
        }
        return bundle;
    }

    private boolean windowHas(int flag) {
        return (mActivity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void keepScreenOn() {
        send(JJDefine.MSG_REQUEST_KEEPSCEENON, bundle("keepSceenOn", false));
        assertFalse(windowHas(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        send(JJDefine.MSG_REQUEST_KEEPSCEENON, bundle("keepSceenOn", true));
        assertTrue(windowHas(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // An empty bundle reads as false, so a missing key clears the flag.
        send(JJDefine.MSG_REQUEST_KEEPSCEENON, bundle());
        assertFalse(windowHas(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void orientations() {
        // Pairs each message with the orientation it must request: 6 sensor landscape, 0 landscape
        // and 1 portrait, the ActivityInfo.SCREEN_ORIENTATION constants.
        int[][] expected = {{JJDefine.MSG_REQUEST_SENSOR_LANDSCAPE, 6}, {JJDefine.MSG_REQUEST_LANDSCAPE, 0},
                {JJDefine.MSG_REQUEST_PORTRAIT, 1}};
        for (int[] pair : expected) {
            // Fullscreen is cleared before each message so that the assertion proves the handler
            // sets it again.
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            send(pair[0], bundle());
            assertEquals(pair[1], mActivity.getRequestedOrientation());
            assertTrue(windowHas(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        }
    }

    @Test
    public void refreshByGLCallsLuaOnGLThread() {
        // Callback 0 is treated as no callback: after the GL queue is drained, nothing has reached
        // the engine.
        send(JJDefine.MSG_REFRESH_BY_GL, bundle("callback", 0, "jsondata", "{}"));
        drainGL();
        assertFalse(engineSaw("callLuaFunctionWithString"));
        send(JJDefine.MSG_REFRESH_BY_GL, bundle("callback", 12, "jsondata", "{\"a\":1}"));
        awaitEngine("callLuaFunctionWithString(12, {\"a\":1})");
        // Calling JJUtil.RefreshByGL directly must take the same path as the message; Httptool
        // answers Lua this way.
        JJUtil.RefreshByGL(13, "x");
        awaitEngine("callLuaFunctionWithString(13, x)");
    }

    @Test
    public void broadcastsReachLua() {
        int registered = shadowOf(mApp).getRegisteredReceivers().size();
        // An unknown tag registers no receiver, so the receiver count is unchanged.
        send(JJDefine.MSG_REGISTER_RECEIVER, bundle("tag", "unknown"));
        assertEquals(registered, shadowOf(mApp).getRegisteredReceivers().size());

        send(JJDefine.MSG_REGISTER_RECEIVER, bundle("tag", "battery"));
        // Level 30 on a scale of 200 must reach Lua as a percentage of 15 (30 * 100 / 200).
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        awaitEngine("callLuaGlobalFunctionWithString(onBroadcastReceive, {\"tag\":\"battery\",\"state\":15})");

        send(JJDefine.MSG_REGISTER_RECEIVER, bundle("tag", "connectivity"));
        send(JJDefine.MSG_REGISTER_RECEIVER, bundle("tag", "connectstate"));
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so that the connectivity report has a known WIFI
        // value to match.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitEngine("{\"tag\":\"connectivity\",\"state\":\"WIFI\"}");
        awaitEngine("{\"tag\":\"connectstate\",\"state\":\"connected\"}");
        // No active network must produce none and disconnected, the null branch of NetworkUtil's
        // receiver.
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitEngine("{\"tag\":\"connectivity\",\"state\":\"none\"}");
        awaitEngine("{\"tag\":\"connectstate\",\"state\":\"disconnected\"}");
    }

    @Test
    public void releaseLuaFunction() {
        send(JJDefine.MSG_RELEASE_LUA_FUNCTION, bundle("callback", 9));
        awaitEngine("releaseLuaFunction(9)");
    }

    @Test
    public void clipboardCopyAndRead() {
        // An empty clipboard reads as an empty copyStr.
        send(JJDefine.MSG_GET_FROM_CB, bundle("callback", 5));
        awaitEngine("callLuaFunctionWithString(5, {\"copyStr\":\"\"})");
        send(JJDefine.MSG_COPY_TO_CB, bundle("copyText", "room 42"));
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        send(JJDefine.MSG_GET_FROM_CB, bundle("callback", 6));
        awaitEngine("callLuaFunctionWithString(6, {\"copyStr\":\"room 42\"})");
    }

    @Test
    public void setResultAndFinish() {
        // The result code and the param extra must land in the result intent, and the activity
        // finishes.
        send(JJDefine.MSG_SET_RESULT, bundle("resultCode", Activity.RESULT_OK, "param", "done"));
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals("done", shadowOf(mActivity).getResultIntent().getStringExtra("param"));
        assertTrue(mActivity.isFinishing());

        // A fresh activity is needed because the previous one is finishing.
        startActivity();
        send(JJDefine.MSG_FINISH_MAIN_ACTIVITY, bundle());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void deeplinkStartsActivityAndUnhandledOneIsOnlyLogged() {
        send(JJDefine.MSG_START_APP_BY_DEEPLINK, bundle("deeplink", "partner://open?room=1"));
        assertEquals("partner://open?room=1", shadowOf(mApp).getNextStartedActivity().getDataString());
        // With checkActivities(true), an intent that nothing resolves cannot start, so the second
        // deeplink must not escape the handler and nothing is started.
        shadowOf(mApp).checkActivities(true);
        send(JJDefine.MSG_START_APP_BY_DEEPLINK, bundle("deeplink", "nothing://here"));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
