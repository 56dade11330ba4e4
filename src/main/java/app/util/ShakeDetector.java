/*
 * Detects shakes from the accelerometer. start registers this listener at game rate, and
 * onSensorChanged compares each accepted sample with the previous one. A large enough change
 * notifies every added listener, in the order they were added. The last sample and its time are
 * fields that each accepted event updates, and stop unregisters the detector.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }
 
    /**
     * Starts at 0, so the first event always passes the gate and is measured against zero axes
     * over a huge interval, which keeps its speed tiny.
     */
    long lastUpdateTime;
    float lastX;
    float lastY;
    float lastZ;
    public int threshold = 1500;
    Context context;
    ArrayList<ShakeListener> listeners;
    SensorManager sensorManager;
    
    public ShakeDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        listeners = new ArrayList<ShakeDetector.ShakeListener>();
    }
 
    private void notifyListeners() {
        for (ShakeListener listener : listeners) {
            listener.onShake();
        }
    }
 
    public void addListener(ShakeListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }
 
    /**
     * Throws UnsupportedOperationException when the sensor service, an accelerometer or the
     * registration is missing.
     */
    public void start() {       
        if (sensorManager == null)
            throw new UnsupportedOperationException();
 
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            throw new UnsupportedOperationException();
        }
        boolean success = sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_GAME);
        if (!success) {
            throw new UnsupportedOperationException();
        }
    }
 
    public void stop() {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }
 
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
 
    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        // Events within 100 ms of the last accepted one are ignored and leave the stored sample
        // unchanged.
        long diffTime = (curTime - lastUpdateTime);
        if (diffTime < 100)
            return;
        lastUpdateTime = curTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
 
        lastX = x;
        lastY = y;
        lastZ = z;

        // magnitude of the acceleration change, scaled by the elapsed time
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
        // At 100 ms, deltas of 12, 9, 0 give 15/100*10000 = 1500, which fails the strict test,
        // while 12, 9, 4 give about 1552 and notify.
        if (speed > threshold) {
            notifyListeners();
        }
    }
}
