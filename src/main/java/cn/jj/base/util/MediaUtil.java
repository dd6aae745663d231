/*
 * Packs a camera or picker request's code and result code into JSON and passes it to the Lua
 * global onCameraResult; a JSON failure is only logged, so Lua then hears nothing.
 */
package cn.jj.base.util;

import cn.jj.base.log.JJLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUtil {
    private static final String TAG = "MediaUtil";

    /** Tells Lua how the camera or picker started with {@code requestCode} ended. */
    public static void openCameraResult(int requestCode, int resultCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("requestCode", requestCode);
            json.put("resultCode", resultCode);
            JJUtil.callLuaGlobalFunction("onCameraResult", json.toString());
        } catch (JSONException e) {
            JJLog.e(TAG, e.toString());
        }
    }
}
