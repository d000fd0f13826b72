// Stand-in for the head tracker of the TelviNex player SDK (not shipped): follows the device's rotation-vector
// sensor and keeps the last head view as a 4x4 column-major matrix; identity while there is no sensor data.
package com.telvinex.OSMPSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class voSphericalVideoViewImpl implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final float[] headView = new float[16];
    private boolean tracking;
    private boolean paused;

    private voSphericalVideoViewImpl(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        Sensor rotation = null;
        if (sensorManager != null) {
            rotation = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            if (rotation == null) {
                rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
        }
        this.sensor = rotation;
        Matrix.setIdentityM(headView, 0);
    }

    public static voSphericalVideoViewImpl createFromContext(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return new voSphericalVideoViewImpl(sensorManager);
    }

    public synchronized float[] getLastHeadView() {
        return headView.clone();
    }

    public void startTracking() {
        if (tracking) {
            return;
        }
        tracking = true;
        paused = false;
        register();
    }

    public void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = false;
        unregister();
    }

    public void pauseTracking() {
        if (tracking && !paused) {
            paused = true;
            unregister();
        }
    }

    public void resumeTracking() {
        if (tracking && paused) {
            paused = false;
            register();
        }
    }

    private void register() {
        if (sensorManager != null && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[16];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        synchronized (this) {
            System.arraycopy(rotation, 0, headView, 0, 16);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
