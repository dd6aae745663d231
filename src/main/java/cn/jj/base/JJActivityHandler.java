/*
 * Carries out requests that other code posts as Messages: the what field picks the action and the
 * Message's Bundle carries its arguments. JJActivity creates it in onCreate, so messages run on
 * the main thread, where windows, dialogs, toasts and activity starts can be handled. Results for
 * Lua go back through JJActivity.runOnGLThread to JJLuaJavaBridge, identified by an int callback
 * id; a callback of 0 means no Lua function is called. Calls and SMS reading first go through
 * JJPermissionManager.askPermission, whose response may come later, after
 * onRequestPermissionsResult. Message types not listed in the switch are ignored.
 */
package cn.jj.base;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jj.base.log.JJLog;
import cn.jj.base.permission.JJPermissionManager;
import cn.jj.base.permission.JJPermissionResponseInterface;
import cn.jj.base.util.DeviceUtil;
import cn.jj.base.util.JJSensorMannager;
import cn.jj.base.util.JJSmsManager;
import cn.jj.base.util.JJUtil;
import cn.jj.base.util.NetworkUtil;
import cn.jj.base.web.Httptool;
import cn.jj.plugin.ApkplugController;
import cn.jj.plugin.PluginManagerEx;

import org.json.JSONObject;

/**
 * Handles UI messages for JJActivity.
 */
public class JJActivityHandler extends Handler {
    private static final String TAG = "JJActivityHandler";

    // ===========================================================
    // Fields
    // ===========================================================

    private JJActivity mActivity;

    // ===========================================================
    // Constructors
    // ===========================================================

    public JJActivityHandler(JJActivity activity) {
        // The handler keeps a strong reference to this activity for as long as it lives.
        this.mActivity = activity;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void handleMessage(Message message) {
        JJLog.d(TAG, "handleMessage IN, what=" + message.what);

        switch (message.what) {

            case JJDefine.MSG_REQUEST_KEEPSCEENON: {
                Bundle bundle = message.getData();
                // Bundle.getBoolean returns false when the key is absent, so a message without
                // "keepSceenOn" clears the flag.
                boolean flag = bundle.getBoolean("keepSceenOn");
                if (flag) {
                    this.mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    this.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                break;
            }

            case JJDefine.MSG_REQUEST_SENSOR_LANDSCAPE:
                // Every orientation request, portrait included, also makes the window full screen.
                this.mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Sensor landscape exists from API 9. Older versions fall back to fixed landscape.
                this.mActivity.setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // horizontal
                break;
            case JJDefine.MSG_REQUEST_LANDSCAPE: {
                this.mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            case JJDefine.MSG_REQUEST_PORTRAIT: {
                this.mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case JJDefine.MSG_REFRESH_BY_GL: {
                final Bundle bundle = message.getData();
                // getInt returns 0 for a missing key, which the callback != 0 check below treats
                // as no callback.
                final int callback = bundle.getInt("callback");
                final String jsondata = bundle.getString("jsondata");
                // The Lua call must run on the GL thread, so it is queued there; if no GL view
                // exists, nothing runs.
                this.mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JJLog.i(TAG, "callback = " + callback + " jsondata = " + jsondata);
                        if (callback != 0) {
                            JJLuaJavaBridge.callLuaFunctionWithString(callback, jsondata);
                        }
                    }
                });
                break;
            }
            case JJDefine.MSG_REGISTER_RECEIVER: {

                Bundle bundle = message.getData();
                String tag = bundle.getString("tag");

                // The string is compared with equals called on the literal, so a null or unknown
                // tag matches no branch and nothing is registered.
                if ("connectivity".equals(tag)) {
                    NetworkUtil.registerConnectivity();
                } else if ("battery".equals(tag)) {
                    DeviceUtil.registerBatteryReceiver();
                } else if ("connectstate".equals(tag)) {
                    NetworkUtil.registerConnectStateChange();

                }
                break;
            }

            case JJDefine.MSG_RELEASE_LUA_FUNCTION: {
                final Bundle bundle = message.getData();
                final int callback = bundle.getInt("callback");

                // The id is read on the main thread, then released on the GL thread; 0 is skipped.
                this.mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JJLog.i(TAG, "MSG_RELEASE_LUA_FUNCTION callback");
                        if (callback != 0) {
                            // Frees the Lua function reference on the GL thread, the same thread
                            // that invokes it for MSG_REFRESH_BY_GL.
                            JJLuaJavaBridge.releaseLuaFunction(callback);
                        }
                    }
                });
                break;
            }

            case JJDefine.MSG_START_JJPLUGIN: {

                final Bundle bundle = message.getData();

                // The three strings are passed to PluginManagerEx unchecked; any of them may be
                // null if the sender left it out.
                final String packagename = bundle.getString("packagename");
                final String pluginname = bundle.getString("pluginname");
                final String plugindata = bundle.getString("plugindata");

                // start by plugin manager
                PluginManagerEx.performStartPlugin(packagename, pluginname, plugindata);

                break;
            }
            case JJDefine.MSG_START_PLUGIN_ACTIVITY: {

                final Bundle bundle = message.getData();

                JJLog.i(TAG, "MSG_START_PLUGIN_ACTIVITY, name : " + bundle.getString("packagename")
                        + ", data : " + bundle.getString("param"));
                // Both values are read from the Bundle twice, once for the log and once for the
                // call.
                ApkplugController.startApkPlug(bundle.getString("packagename"), bundle.getString("param"));

                break;
            }

            case JJDefine.MSG_REGISTER_SENSOR: {
                final Bundle bundle = message.getData();

                // When registering, type, delay and callback are all used. Unregistering uses only
                // the sensor type.
                boolean bIsRegister = bundle.getBoolean("isRegister");

                final int nSensorType = bundle.getInt("sensorType");

                int nSensorDelay = bundle.getInt("sensorDelay");

                if (bIsRegister) {
                    JJSensorMannager.getInstance(mActivity).registeSensorListener(nSensorType, nSensorDelay,
                            bundle.getInt("callback"));

                } else {
                    JJSensorMannager.getInstance(mActivity).unRegisterSensor(nSensorType);

                }
                break;
            }

            case JJDefine.MSG_GET_SMS_IDENTIFY_INFO: {
                final Bundle bundle = message.getData();
                // true asks for READ_SMS and then registers a listener for the callback; false
                // removes the listener without asking for any permission.
                if (bundle.getBoolean("smsIdentity")) {

                    try {
                        JJPermissionManager.askPermission(mActivity, Manifest.permission.READ_SMS,
                                new JJPermissionResponseInterface() {
                                    @Override
                                    public void doByPermissionCheck(boolean isPermitted) {
                                        if (isPermitted) {
                                            // The Bundle is read again inside the permission
                                            // response, which may arrive after this message is
                                            // handled, so bundle is captured as final.
                                            JJSmsManager.getInstance(mActivity)
                                                    .registerSmsIdentityListener(bundle.getInt("callback"));
                                        } else {
                                            String appName = DeviceUtil.getApplicationName();
                                            // On refusal the user only sees a toast, and the Lua
                                            // callback is never called.
                                            Toast.makeText(mActivity, appName + "当前没有\"读写手机短信的\"权限，请检查系统设置中是否已对本应用授权该权限",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Any exception thrown while asking is only logged, and the request is
                        // dropped.
                        JJLog.i(TAG, "add permission.READ_SMS");
                    }
                } else {
                    JJSmsManager.getInstance(mActivity).unRegisterSmsIdentityListener();
                }
                break;
            }

            case JJDefine.MSG_CALL: {
                Bundle bundles = message.getData();
                String phonenumber = bundles.getString("param");
                // The number from "param" is appended to "tel:", so "123" becomes "tel:123".
                // ACTION_CALL places the call directly, which is why CALL_PHONE is requested
                // first.
                Uri uri = Uri.parse("tel:" + phonenumber);
                final Intent it = new Intent(Intent.ACTION_CALL, uri);

                try {
                    JJPermissionManager.askPermission(mActivity, Manifest.permission.CALL_PHONE,
                            new JJPermissionResponseInterface() {
                                @Override
                                public void doByPermissionCheck(boolean isPermitted) {
                                    if (isPermitted) {
                                        // The intent is built before asking and started only from
                                        // the granted branch, which can run after this message has
                                        // been handled.
                                        mActivity.startActivity(it);
                                    } else {
                                        String appName = DeviceUtil.getApplicationName();
                                        Toast.makeText(mActivity, appName + "当前没有\"拨打电话的\"权限，请检查系统设置中是否已对本应用授权该权限",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } catch (Exception e) {
                    JJLog.i(TAG, "add permission.CALL_PHONE");
                }

                break;
            }
            case JJDefine.MSG_SET_RESULT: {
                Bundle bundles = message.getData();
                // The caller receives resultCode and an Intent whose "param" extra is copied from
                // the message; the activity then finishes.
                if (this.mActivity != null) {
                    JJLog.i(TAG, "setResult hh");
                    Intent data = new Intent();
                    data.putExtra("param", bundles.getString("param"));
                    this.mActivity.setResult(bundles.getInt("resultCode"), data);
                    this.mActivity.finish();
                }
                break;
            }
            case JJDefine.MSG_EXIT_APP:
                // System.exit ends the whole process at once; activity lifecycle callbacks such as
                // onDestroy do not get to run.
                System.exit(0);
                break;
            case JJDefine.MSG_FINISH_MAIN_ACTIVITY: {

                if (this.mActivity != null) {

                    this.mActivity.finish();

                }
                break;
            }

            case JJDefine.MSG_COPY_TO_CB: {

                try {
                    Bundle bundles = message.getData();
                    ClipboardManager myClipboard = (ClipboardManager)
                            this.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is labelled "text" and holds the plain string from "copyText". Any
                    // failure, such as a missing service, is logged and swallowed.
                    ClipData myClip = ClipData.newPlainText("text", bundles.getString("copyText"));
                    myClipboard.setPrimaryClip(myClip);
                } catch (Exception e) {
                    JJLog.e(TAG, e.toString());
                }
                break;
            }
            case JJDefine.MSG_GET_FROM_CB: {

                try {
                    Bundle bundles = message.getData();

                    ClipboardManager clipboard = (ClipboardManager)
                            this.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clipData = clipboard.getPrimaryClip();
                    String copyStr = "";
                    if (clipData != null && clipData.getItemAt(0).getText() != null) {
                        // With no clip or a clip without text, such as an image, Lua receives an
                        // empty copyStr.
                        copyStr = clipData.getItemAt(0).getText().toString();
                    }

                    // The result is always wrapped as JSON. For example, clipboard text "abc"
                    // gives {"copyStr":"abc"}, and an empty or non-text clipboard gives
                    // {"copyStr":""}.
                    JSONObject jsonValue = new JSONObject();
                    jsonValue.put("copyStr", copyStr);
                    String jsondata = jsonValue.toString();
                    int callback = bundles.getInt("callback");
                    // The JSON and the callback id go to JJUtil.RefreshByGL, still inside the try,
                    // so JSON or clipboard errors are logged and nothing is sent.
                    JJUtil.RefreshByGL(callback, jsondata);
                } catch (Exception e) {
                    JJLog.e(TAG, e.toString());
                }

                break;
            }
            case JJDefine.MSG_START_APP_BY_DEEPLINK: {
                Bundle bundles = message.getData();
                String deeplink = bundles.getString("deeplink");
                JJLog.d(TAG, "deeplink = " + deeplink);
                Intent intent = new Intent();
                // The intent has data but no action, so the system resolves it from the URI alone.
                // If no app can handle it, startActivity throws, and that exception is caught and
                // logged.
                intent.setData(Uri.parse(deeplink));
                try {
                    this.mActivity.startActivity(intent);
                } catch (Exception e) {
                    JJLog.e(TAG, "deeplink start app failed");
                }
                break;
            }
            case JJDefine.MSG_PLAY_VIDEO: {
                Bundle bundles = message.getData();
                // Creating and showing the dialog needs the main thread, which is the thread this
                // handler runs on.
                this.mActivity.playVideo(bundles.getString("url"), bundles.getInt("callback"));
                break;
            }
            case JJDefine.MSG_START_HTTP_REQUEST: {
                Bundle bundles = message.getData();
                String params = bundles.getString("httpRequest");
                int callback = bundles.getInt("callback");
                // The request string is passed through unchanged; Httptool parses it and reports
                // back through the callback id.
                Httptool.startHttpRequest(params, callback);
                break;
            }
            default:
                break;
        }

    }
}
