package com.dratalia.location;

import java.util.ArrayList;

/** Heading source: whatever reads the device's orientation (or a test) calls setHeading, and every listener hears it. */
public class Compass {
    public interface CompassListener {
        void onCompassChanged(float angle);
    }

    public final ArrayList<CompassListener> listeners = new ArrayList<>();
    /** Degrees clockwise from north. */
    public float heading;

    public void addCompassListener(CompassListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setHeading(float degrees) {
        heading = degrees;
        for (CompassListener listener : new ArrayList<>(listeners)) {
            listener.onCompassChanged(degrees);
        }
    }
}
