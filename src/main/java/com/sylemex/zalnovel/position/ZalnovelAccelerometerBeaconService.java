/*
 * Watches the accelerometer and keeps a moving or still state. Each sample is high-pass filtered
 * by subtracting a low-pass gravity estimate, and the magnitude of what remains is appended to
 * samples. When a window is full (15 samples while still, 5 while moving), its mean is compared
 * with thresholds. A mean of at least 1.0 while still sets moving; below 0.75 while moving clears
 * it. The samples list is reset after each evaluation. A step-counter branch re-registers the
 * accelerometer listener on every second step event. The listener is registered in onStartCommand
 * and removed in onDestroy.
 */
package com.sylemex.zalnovel.position;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Date;

public class ZalnovelAccelerometerBeaconService  extends Service implements SensorEventListener {


    public ArrayList<Double> samples;
    /**
     * The window while still; a fixed window of 5 is used while moving, so leaving the moving
     * state is checked sooner.
     */
    public int windowSize = 15;
    public boolean moving = false;

    /**
     * Low-pass gravity estimate per axis, starting at zero. For example, a first z reading of 9.81
     * gives gravity 0.2 × 9.81 = 1.962 and a filtered value of 7.848. Early samples therefore read
     * high until the estimate settles.
     */
    public final double[] gravity = {0,0,0};
    /**
     * Weight of the previous gravity estimate; each new reading contributes 1 − 0.8 = 20%.
     */
    private final double alpha = 0.8;
    public int sampleRate = 200;
    public int stepEvents = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Each start begins with an empty sample list.
        samples = new ArrayList<Double>();
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        switch (event.sensor.getType()){
            case Sensor.TYPE_STEP_COUNTER:
                ++stepEvents;
                // The counter is reset on every second step event, and the accelerometer listener
                // is removed and registered again.
                if(stepEvents > 1) {
                    stepEvents = 0;
                    sensorManager.unregisterListener(this);
                    Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // Exponential low-pass filter: gravity = 0.8 × gravity + 0.2 × reading, per axis.
                gravity[0] = alpha * gravity[0] + (1-alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
                double[] xyza = {
                        event.values[0] - gravity[0],
                        event.values[1] - gravity[1],
                        event.values[2] - gravity[2]
                };
                // Euclidean magnitude of the acceleration with gravity removed, in the sensor's
                // units.
                double normSquare = Math.pow(xyza[0], 2) + Math.pow(xyza[1], 2) + Math.pow(xyza[2], 2);
                double norm = Math.sqrt(normSquare);

                samples.add(norm);

                // Because samples are reset after each evaluation, the list holds exactly the
                // window size here, so each subList below spans the whole list.
                if ((!moving && samples.size() >= windowSize) ||
                        (moving && samples.size() >= 5)) {
                    Object[] windows;
                    if (moving)
                        windows = samples.subList(samples.size() - 5, samples.size()).toArray();
                    else
                        windows = samples.subList(samples.size() - windowSize, samples.size()).toArray();
                    double sum = 0;
                    for (Object element : windows) {
                        sum += (double) element;
                    }
                    // For example, moving samples 0.6, 0.7, 0.8, 0.7, 0.7 give a mean of 0.7,
                    // which is below 0.75, so moving becomes false. Means from 0.75 up to 1.0
                    // leave the state unchanged.
                    double meanS = sum / windows.length;
                    if (meanS >= 1.0 && !moving) {
                        moving = true;
                        if (sampleRate == 5000) {
                            sensorManager.unregisterListener(this);
                            Sensor preciseAccelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                            sensorManager.registerListener(this, preciseAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        }
                        sampleRate = 200;
                        windowSize = 15;
                        stepEvents = 0;
                        Date currentDate = new Date();
                        long abstractDate = currentDate.getTime();

                    } else if (moving && meanS < 0.75) {
                        moving = false;
                    }
                    // Windows never overlap; the next evaluation needs a fully new window.
                    samples = new ArrayList<Double>();
                }
                break;
            default:
                // Other sensor types are ignored.
                return;
        }
    }
}
