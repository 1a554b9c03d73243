/*
 * Turns sensor readings, or direct calls, into a single heading and passes it to each registered
 * listener.
 */
package com.dratalia.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Heading source: fed by the platform's rotation-vector sensor (registered with SensorManager) or by
 * a test through setHeading; every listener hears it.
 */
public class Compass implements SensorEventListener {
    public interface CompassListener {
        void onCompassChanged(float angle);
    }

    public final ArrayList<CompassListener> listeners = new ArrayList<>();

    public void addCompassListener(CompassListener listener) {
        // Adding the same listener twice has no effect, so each listener hears a heading once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Degrees clockwise from north. */
    public void setHeading(float degrees) {
        // Iterates over a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        for (CompassListener listener : new ArrayList<>(listeners)) {
            listener.onCompassChanged(degrees);
        }
    }

    /** A rotation vector: its azimuth is the heading. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9], orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // getOrientation gives the azimuth in radians from -π to π. In degrees, adding 360 and
        // taking %360 maps it into the range 0 to under 360; for example, -90 becomes 270.
        setHeading((float) (Math.toDegrees(orientation[0]) + 360) % 360);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
