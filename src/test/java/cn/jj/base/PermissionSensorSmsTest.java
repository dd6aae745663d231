package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;

import cn.jj.base.permission.JJPermissionManager;
import cn.jj.base.permission.JJPermissionResponseInterface;
import cn.jj.base.util.JJUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** Permissions and what waits on them: phone calls and SMS codes; sensors; camera results. */
public class PermissionSensorSmsTest extends JJTestBase {
    /**
     * Set before each test; its shadow records started activities and lets tests grant or deny
     * permissions.
     */
    private Application mApp;

    /** Plays the phone's SMS inbox: the newest message first. */
    public static class InboxProvider extends ContentProvider {
        /**
         * Bodies in insertion order, shared by every provider instance; query walks it backwards
         * so the latest insert is the first row.
         */
        static final List<String> sBodies = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the resolver will route calls to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One "body" column; projection, selection and sort order are ignored, so every query
            // sees all messages, e.g. after inserting "A" then "B" the rows are "B", "A".
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            for (int i = sBodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[] {sBodies.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            sBodies.add(values.getAsString("body"));
            // The change notification is what lets an observer on the SMS uris learn of the new
            // message and reread the inbox.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() {
        mApp = RuntimeEnvironment.getApplication();
        startActivity();
    }

    /** Answers the last permission request as the system does. */
    private void answerPermission(boolean granted) {
        // Checks that a request really opened the system permission activity, and consumes that
        // intent so later getNextStartedActivity calls see only what the app itself starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(mApp).getNextStartedActivity().getAction());
        // The names and request code come from the activity's last requestPermissions call, so the
        // reply matches what was asked.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        // The results array has a single entry, which fits the one-permission requests these tests
        // make.
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Uses the framework's key for permission results, so the activity dispatches this reply
        // to its permission callback as it would a real one.
        shadowOf(mActivity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, result);
    }

    private static Bundle bundle(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }

    @Test
    public void askPermissionAnswersAtOnceOrAfterTheResult() {
        // Each callback result in call order.
        final List<Boolean> answers = new ArrayList<Boolean>();
        JJPermissionResponseInterface callback = new JJPermissionResponseInterface() {
            @Override
            public void doByPermissionCheck(boolean isPermitted) {
                answers.add(isPermitted);
            }
        };
        // Not yet granted: a dialog opens and the callback waits for its result, so nothing is
        // recorded yet.
        JJPermissionManager.askPermission(mActivity, Manifest.permission.CALL_PHONE, callback);
        assertTrue(answers.isEmpty());
        answerPermission(false);
        JJPermissionManager.askPermission(mActivity, Manifest.permission.CALL_PHONE, callback);
        answerPermission(true);
        // Once the grant is in the shadow, the next ask answers at once with no dialog, which is
        // why no answerPermission follows and the list ends with three entries.
        shadowOf(mApp).grantPermissions(Manifest.permission.CALL_PHONE);
        JJPermissionManager.askPermission(mActivity, Manifest.permission.CALL_PHONE, callback);
        assertEquals("[false, true, true]", answers.toString());
    }

    @Test
    public void allPermissionStateFollowsTheManifest() throws Exception {
        String[] requested = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(mApp).grantPermissions(requested);
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_SMS);
        // Empty arrays are passed, yet the stored flag changes between the two calls, so it must
        // be recomputed from the current grants of every manifest permission.
        JJPermissionManager.doByPermissionRequestResult(1, new String[0], new int[0]);
        // The default is true here, so reading false proves the flag was written as false; the
        // later check uses false as default for the same reason.
        assertFalse(JJUtil.getBoolForKey("app_get_all_permission_state", true));
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_SMS);
        JJPermissionManager.doByPermissionRequestResult(1, new String[0], new int[0]);
        assertTrue(JJUtil.getBoolForKey("app_get_all_permission_state", false));
    }

    @Test
    public void callNeedsCallPhone() {
        Bundle call = new Bundle();
        call.putString("param", "10086");
        // "param" carries the number to dial.
        send(JJDefine.MSG_CALL, call);
        answerPermission(false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JJ当前没有\"拨打电话的\"权限"));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        shadowOf(mApp).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE already granted no dialog opens, and an ACTION_CALL intent with a tel:
        // uri built from "param" starts directly.
        send(JJDefine.MSG_CALL, call);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:10086", started.getDataString());
    }

    @Test
    public void sensorEventsReachLuaUntilUnregistered() {
        SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering the sensor with the shadow manager lets the app find a sensor of this type.
        shadowOf(sm).addSensor(accelerometer);
        Bundle register = bundle("isRegister", true);
        register.putInt("sensorType", Sensor.TYPE_ACCELEROMETER);
        register.putInt("sensorDelay", SensorManager.SENSOR_DELAY_GAME);
        // Id of the Lua function the sensor events are sent to.
        register.putInt("callback", 21);
        send(JJDefine.MSG_REGISTER_SENSOR, register);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0.5f, 1.5f, -2.5f}).build());
        // Values arrive as a JSON array with sensorType 1, the accelerometer; the call runs on the
        // GL thread, so awaitEngine drains it until the text appears.
        awaitEngine("callLuaFunctionWithString(21, {\"sensorType\":1,\"values\":[0.5,1.5,-2.5]})");

        Bundle unregister = bundle("isRegister", false);
        unregister.putInt("sensorType", Sensor.TYPE_ACCELEROMETER);
        // Unregistering needs only the sensor type, and must remove every listener the app added.
        send(JJDefine.MSG_REGISTER_SENSOR, unregister);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void smsCodeReachesLua() {
        Robolectric.setupContentProvider(InboxProvider.class, "sms");
        Uri inbox = Uri.parse("content://sms/inbox");
        Bundle listen = bundle("smsIdentity", true);
        listen.putInt("callback", 31);
        send(JJDefine.MSG_GET_SMS_IDENTIFY_INFO, listen);
        // Denying READ_SMS yields the denial toast and no listening.
        answerPermission(false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JJ当前没有\"读写手机短信的\"权限"));

        send(JJDefine.MSG_GET_SMS_IDENTIFY_INFO, listen);
        answerPermission(true);
        ContentValues sms = new ContentValues();
        sms.put("body", "Hello, no code today");
        // A message with no digits must not trigger callback 31, checked after the GL queue
        // drains.
        mApp.getContentResolver().insert(inbox, sms);
        drainGL();
        assertFalse(engineSaw("callLuaFunctionWithString(31"));
        sms.put("body", "Your code is 482913");
        // "Your code is 482913" is the newest body, so Lua receives {"smsIdentity":"482913"}.
        mApp.getContentResolver().insert(inbox, sms);
        awaitEngine("callLuaFunctionWithString(31, {\"smsIdentity\":\"482913\"})");

        send(JJDefine.MSG_GET_SMS_IDENTIFY_INFO, bundle("smsIdentity", false));
        assertTrue(shadowOf(mApp.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }

    @Test
    public void cameraResultsReachLua() {
        // Request code 7 with RESULT_OK and code 5 with RESULT_CANCELED; only code 5 is forwarded
        // to the global onCameraResult, with resultCode 0, the value of RESULT_CANCELED.
        mActivity.onActivityResult(7, Activity.RESULT_OK, null);
        mActivity.onActivityResult(5, Activity.RESULT_CANCELED, null);
        awaitEngine("callLuaGlobalFunctionWithString(onCameraResult, {\"requestCode\":5,\"resultCode\":0})");
        assertFalse(engineSaw("\"requestCode\":7"));
    }
}
