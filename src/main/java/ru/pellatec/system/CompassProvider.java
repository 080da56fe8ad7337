/*
 * Turns accelerometer and magnetometer readings into a smoothed compass azimuth and pushes it to
 * ViewTransformation.rotateAngle. listen and stop register and unregister this listener for both
 * sensors, guarded by a static count that lets at most one instance listen at a time; pause and
 * resume wrap them, remembering whether listening was active. Each sensor event updates its own
 * stored vector, then both vectors give a rotation matrix, and the azimuth enters a four-slot ring
 * buffer whose circular mean is sent on.
 */
package ru.pellatec.system;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import ru.pellatec.view.impl.render.ViewTransformation;

public class CompassProvider implements SensorEventListener {

    private static final int AVERAGING_BASE = 4;
    private static final float AZIMUTH_COMPARISON_TRESHOLD = 1.0f;
    /**
     * Shared by all instances; listen refuses, logging an error, while it is above zero.
     */
    private static int listenCount;
    private final SensorManager sensorManager;
    private boolean listen, paused;
    private float[] gravMatrix = new float[3];
    private float[] magnMatrix = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] orientationMatrix = new float[3];
    private float[] azimuthMeasures = new float[AVERAGING_BASE];
    /**
     * Ring-buffer slot of the latest azimuth; it advances before writing, so the first reading
     * lands in slot 1.
     */
    private int measureIndex;

    public CompassProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        listen = paused = false;
    }

    public synchronized void listen() {
        if (!listen) {
            if (listenCount > 0) {
                Log.e("4geo", "Leaked sensor listener", new IllegalStateException());
                return;
            }
            listenCount++;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            listen = true;
            paused = false;
        }
    }

    public synchronized void stop() {
        if (listen) {
            if (listenCount == 0) {
                Log.e("4geo", "Inconsitent stop call", new IllegalStateException());
                return;
            }
            listenCount--;
            sensorManager.unregisterListener(this);
            listen = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gravMatrix, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnMatrix, 0, 3);
                break;
            default:
                return;
        }

        // Returns false, and nothing is published, when the vectors give no usable matrix, such as
        // before any magnetometer reading while magnMatrix is still zero.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravMatrix, magnMatrix)) {
            SensorManager.getOrientation(rotationMatrix, orientationMatrix);
            measureIndex = (measureIndex + 1) % AVERAGING_BASE;
            // The first orientation value is azimuth in radians; it is negated and converted to
            // degrees, so pi/2 gives -90.
            azimuthMeasures[measureIndex] = -orientationMatrix[0] / (float) Math.PI * 180;
            float averageAzimuth = average();
            ViewTransformation.rotateAngle(averageAzimuth, 2);
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            listen();
        }
    }

    public void pause() {
        // Records whether listening was active so resume restarts only what pause stopped.
        paused = listen;
        stop();
    }

    /**
     * Circular mean of unit vectors, so readings on both sides of the ±180 boundary average across it;
     * e.g. 179 and -179 give 180. Until four samples arrive, the zero-filled slots pull the result
     * toward zero.
     */
    private float average() {
        double sin = 0, cos = 0;
        for (float measure : azimuthMeasures){
            double rad = Math.toRadians(measure);
            sin += Math.sin(rad);
            cos += Math.cos(rad);
        }
        return (float) Math.toDegrees(Math.atan2(sin, cos));
    }

}
