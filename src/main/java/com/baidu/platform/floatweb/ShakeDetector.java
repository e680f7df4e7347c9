/*
 * Detects shakes from the accelerometer and calls a StepListener after seven strong movements. The
 * constructor registers at game rate straight away. A sample is considered only when at least 50
 * ms have passed since the last considered one, and its change from that earlier sample is scaled
 * and compared with a threshold. The count builds up across all qualifying samples, not only
 * consecutive ones, and resets only after firing.
 */
package com.baidu.platform.floatweb;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private int shakeCount;
    private int threshold = 3000;
    private int interval = 50;
    private long lastTime;
    private float lastX ;
    private float lastY ;
    private float lastZ;
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private StepListener listener;

    public ShakeDetector(Context context, StepListener listener) {
        this.context = context;
        this.listener = listener;
        register();
    }

    public final void register(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void unregister(){
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long diff = curTime - lastTime;
        // Samples closer together than interval ms are dropped without updating the stored
        // reading. The first sample always passes because lastTime starts at 0.
        if (diff < interval) {
            return;
        }
        lastTime = curTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Divides by the fixed interval rather than the measured diff, so speed is 200 times the
        // size of the change. The threshold of 3000 therefore needs a change of at least 15: a
        // jump of (9, 12, 0) gives 15 × 200 = 3000, which counts.
        double speed = Math.sqrt(dx*dx + dy*dy + dz*dz) / interval * 10000;
        if (speed >= threshold) {
            shakeCount++;
            if (shakeCount == 7) {
                if (listener != null) {
                    listener.onStep();
                }
                shakeCount = 0;
            }
        }
    }
}
