package com.dratalia.location;

import java.util.ArrayList;

/** Heading source: whatever reads the device's orientation (or a test) calls setHeading, and every listener hears it. */
public class Compass {
    public interface CompassListener {
        void onCompassChanged(float angle);
    }

    public final ArrayList<CompassListener> listeners = new ArrayList<>();

    public void addCompassListener(CompassListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Degrees clockwise from north. */
    public void setHeading(float degrees) {
        for (CompassListener listener : new ArrayList<>(listeners)) {
            listener.onCompassChanged(degrees);
        }
    }
}
