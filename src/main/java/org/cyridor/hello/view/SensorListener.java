/*
 * Registers itself with the SensorManager from the given context for the default orientation
 * sensor at normal rate. stopListener acts only after startListener has stored the manager.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorListener implements SensorEventListener {
    private SensorManager mSensorManager;


    public void startListener(Context ctx) {
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor  orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // Both operands ask for the same default orientation sensor, so sensor is that
            // lookup's result either way.
            Sensor  sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null
                    ? mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) : orientationSensor;

            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopListener() {
        if (mSensorManager != null) {
            // Removes this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 只计算，结果未使用
        Math.abs(event.values[2]);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void updateOrientationAngles() {

    }
};
