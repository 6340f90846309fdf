package com.selnenia.kace.common.utilities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes of the device. A shake is an acceleration of more
 * than SHAKE_THRESHOLD_GRAVITY times gravity; jolts closer together than SHAKE_SLOP_MS count as
 * one, and the count starts again after SHAKE_COUNT_RESET_MS without a shake.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_COUNT_RESET_MS = 3000;

    public interface OnShakeListener {
        /**
         * @param count the number of shakes in a row, from 1.
         */
        void onShake(int count);
    }

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The accuracy does not change how shakes are detected.
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener, events are dropped and the count and timestamp stay as they were.
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the force is about 1 g.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // E.g. a reading of (0, 0, 29.4) m/s² is about 3 g and counts as a shake. A device at rest
        // never does.
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // A jolt within 500 ms of the last counted shake belongs to that shake and is not
            // reported.
            if (mShakeTimestamp + SHAKE_SLOP_MS > now) {
                return;
            }
            // More than 3 s since the last shake starts a new series at 1. Because the timestamp
            // starts at 0, the first shake always starts a series.
            if (mShakeTimestamp + SHAKE_COUNT_RESET_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }
}
