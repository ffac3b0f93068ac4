/*
 * Turns raw accelerometer readings into a screen rotation of 0, 90, 180 or 270 degrees and tells
 * registered callbacks when it changes. onSensorChanged works out a tilt angle in the 0–359 range,
 * or -1 when the device lies too flat, and posts it as message 888 to a handler on the main
 * looper. The handler snaps angles lying within 10 degrees of a right angle to a rotation and
 * fires callbacks only when the rotation differs from the last one reported. start must run before
 * stop, because stop uses the sensor manager that start obtains. newInstance hands out one shared
 * instance.
 */
package com.brivitor.sdk.libcommon.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.util.ArrayList;
import java.util.List;

public class AccelerometerListener implements SensorEventListener {
    public static final int ORIENTATION_UNKNOWN = -1;
    public static AccelerometerListener accelerometerListener;
    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;
    /**
     * Last snapped rotation; it keeps its previous value when an angle falls outside every window,
     * including -1.
     */
    int ScreenOrientation = 0;
    private SensorManager sensorManager;
    private Sensor sensor;
    private List<ScreenChangedCallBack> mScreenChangedCallBacks = new ArrayList<>();
    /**
     * Last rotation reported to callbacks; start resets it to -1, so the next handled message
     * always notifies with whatever ScreenOrientation holds.
     */
    private int mScreenOrientation;
    /**
     * Runs on the main looper, so callbacks are invoked on the main thread whatever thread
     * delivered the sensor event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int orientation = msg.arg1;

                    Rlog.d("accelerometer", "orientation:" + orientation);

                    // Bounds are exclusive, so exactly 80, 100, 350 or -1 match no branch; angles
                    // and rotations run opposite ways, e.g. 95 gives 270 and 265 gives 90.
                    if (orientation > 80 && orientation < 100) {
                        ScreenOrientation = 270;
                    } else if (orientation > 170 && orientation < 190) {
                        ScreenOrientation = 180;
                    } else if (orientation > 260 && orientation < 280) {
                        ScreenOrientation = 90;
                    } else if (orientation > 350 && orientation < 360) {
                        Rlog.d("accelerometer", "(orientation > 350 && orientation < 360):");
                        ScreenOrientation = 0;
                    } else if (orientation >= 0 && orientation < 10) {
                        Rlog.d("accelerometer", "(orientation > 0 && orientation < 10)");
                        ScreenOrientation = 0;
                    }

                    Rlog.d("accelerometer", "mScreenOrientation:" + mScreenOrientation);
                    Rlog.d("accelerometer", "ScreenOrientation:" + ScreenOrientation);

                    // Repeated readings in the same window change nothing and fire no callbacks.
                    if (mScreenOrientation != ScreenOrientation) {
                        Rlog.d("accelerometer", "ScreenOrientation:" + ScreenOrientation);
                        mScreenOrientation = ScreenOrientation;
                        for (ScreenChangedCallBack changedCallBack : mScreenChangedCallBacks) {
                            Rlog.d("accelerometer", "changedCallBack");
                            changedCallBack.directionChangedCallBack(mScreenOrientation);
                        }
                    }
                    break;
            }
        }
    };

    public void addScreenChangedCallBack(ScreenChangedCallBack screenChangedCallBack) {
        mScreenChangedCallBacks.add(screenChangedCallBack);
    }

    public void removeScreenChangedCallBack(ScreenChangedCallBack screenChangedCallBack) {
        // Removing a callback that was never added is a no-op.
        if (mScreenChangedCallBacks.contains(screenChangedCallBack)) {
            mScreenChangedCallBacks.remove(screenChangedCallBack);
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AccelerometerListener newInstance() {
        if (accelerometerListener == null) {
            accelerometerListener = new AccelerometerListener();
        }
        return accelerometerListener;
    }

    /**
     * A null context returns without registering; repeated calls reuse the manager and sensor
     * found the first time.
     */
    public void start(Context context) {
        if (context == null) return;
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
        if (sensor != null) {
            if (sensorManager != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        mScreenOrientation = ORIENTATION_UNKNOWN;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        if (mHandler != null) {
            // Clears pending orientation messages so none are handled after the listener is
            // unregistered.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;

        // Axes are negated before the angle is taken, which sets the direction the angle turns.
        float ax = -values[DATA_X];
        float ay = -values[DATA_Y];
        float az = -values[DATA_Z];

        int orientation = ORIENTATION_UNKNOWN;

        // Squared x-y length; the angle is used only when this is at least a quarter of z squared,
        // i.e. |xy| ≥ |z|/2, so flat on a table (x, y ≈ 0) leaves -1.
        final float magnitude = ax * ax + ay * ay;
        // don't trust the angle if the magnitude is small compared to the z value
        if (magnitude * 4 >= az * az) {
            // Degrees per radian.
            float oneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-ay, ax) * oneEightyOverPi;
            // Upright portrait (y=9.8): atan2(9.8, 0)=90, giving 0; x=9.8: atan2(0, -9.8)=180,
            // giving -90, normalized to 270.
            orientation = 90 - (int) Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (mHandler != null) {
            // The angle travels in arg1; arg2 is unused.
            mHandler.obtainMessage(888, orientation, 0).sendToTarget();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Receives the new rotation, 0, 90, 180 or 270.
     */
    public interface ScreenChangedCallBack {
        /**
         * 重力感应器回调屏幕的方向
         *
         * @param screenDirection 当前屏幕的方向
         */
        void directionChangedCallBack(int screenDirection);
    }
}
