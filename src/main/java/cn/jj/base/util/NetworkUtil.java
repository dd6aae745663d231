/*
 * Turns connectivity broadcasts into strings for Lua. Each public method registers a new anonymous
 * receiver on JJUtil's context, bound to the tag it passes. On every CONNECTIVITY_ACTION that
 * receiver reads the active network and reports, under its tag, either the network type name or a
 * connected/disconnected word. Calling a method twice registers two receivers, so Lua then hears
 * each change twice.
 */
package cn.jj.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** Tells Lua the type of the active network ("WIFI", "MOBILE", ...), or "none", on each change. */
    public static void registerConnectivity() {
        register("connectivity");
    }

    /** Tells Lua "connected" or "disconnected" on each change. */
    public static void registerConnectStateChange() {
        register("connectstate");
    }

    private static void register(final String tag) {
        JJUtil.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A null active network counts as disconnected, and testing for null first keeps
                // getTypeName() from being reached when there is no network.
                boolean connected = info != null && info.isConnected();
                // Any tag other than "connectivity" gets the connected/disconnected form.
                if ("connectivity".equals(tag)) {
                    JJUtil.callLuaBroadcastReceive(tag, connected ? info.getTypeName() : "none");
                } else {
                    JJUtil.callLuaBroadcastReceive(tag, connected ? "connected" : "disconnected");
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
