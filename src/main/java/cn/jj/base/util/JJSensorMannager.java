/*
 * A lazily created singleton that keeps at most one SensorEventListener per sensor type.
 * Registering a type first removes that type's old listener. Each reading is then packed into JSON
 * with the type and the value array and handed to JJUtil.RefreshByGL for the Lua callback id given
 * at registration.
 */
package cn.jj.base.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import cn.jj.base.JJDefine;
import cn.jj.base.log.JJLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the events of the sensors Lua listens to, one listener per sensor type.
 */
public class JJSensorMannager {
    private static final String TAG = "JJSensorMannager";

    private static JJSensorMannager sInstance = null;

    private final SensorManager mSensorManager;
    /**
     * Keyed by sensor type; each entry is the listener registered with SensorManager, kept so
     * unRegisterSensor can find it.
     */
    private final SparseArray<SensorEventListener> mListeners = new SparseArray<SensorEventListener>();

    private JJSensorMannager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized JJSensorMannager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            sInstance = new JJSensorMannager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registeSensorListener(final int sensorType, int sensorDelay, final int callback) {
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        // With no sensor of this type nothing changes, and any existing listener for the type
        // stays.
        if (sensor == null) {
            JJLog.e(TAG, "no sensor of type " + sensorType);
            return;
        }
        // Replacing rather than adding means a second registration for the same type sends events
        // only to the new callback.
        unRegisterSensor(sensorType);
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    JSONArray values = new JSONArray();
                    // The length of event.values depends on the sensor; an accelerometer, for
                    // example, gives three.
                    for (float value : event.values) {
                        values.put(value);
                    }
                    JSONObject json = new JSONObject();
                    json.put(JJDefine.TAG_SENSOR_TYPE, sensorType);
                    json.put("values", values);
                    // Called on the thread the sensor delivers on; RefreshByGL passes the data on
                    // through the activity's handler.
                    JJUtil.RefreshByGL(callback, json.toString());
                } catch (JSONException e) {
                    JJLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // sensorDelay is one of SensorManager's SENSOR_DELAY constants or a period in
        // microseconds.
        mSensorManager.registerListener(listener, sensor, sensorDelay);
        mListeners.put(sensorType, listener);
    }

    public void unRegisterSensor(int sensorType) {
        SensorEventListener listener = mListeners.get(sensorType);
        if (listener != null) {
            mSensorManager.unregisterListener(listener);
            mListeners.remove(sensorType);
        }
    }
}
