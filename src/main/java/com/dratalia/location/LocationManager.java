/*
 * Holds one lazily created shared hub. Listeners are added without duplicates, and each fix is
 * delivered to a snapshot of them.
 */
package com.dratalia.location;

import android.location.Location;
import android.location.LocationListener;

import java.util.ArrayList;

/**
 * The app's GPS hub: fixes from the current receiver (registered with the platform's
 * android.location.LocationManager, or handed in by a test) reach every added listener.
 */
public class LocationManager implements LocationListener {
    private static LocationManager instance;

    public final ArrayList<LocationListener> listeners = new ArrayList<>();
    public LocationDevice currentProvider;
    public boolean discovering;

    /**
     * synchronized, so two threads cannot each create their own instance.
     */
    public static synchronized LocationManager GetInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public synchronized void addLocationListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public LocationDevice getCurrentProvider() {
        return currentProvider;
    }

    public void cancelDiscovery() {
        // Only clears the flag; no discovery work is stopped here.
        discovering = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        ArrayList<LocationListener> copy;
        // The list is copied under the lock and delivered outside it. Listeners may then add or
        // remove themselves during a callback, and a slow listener does not block others from
        // registering.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (LocationListener listener : copy) {
            listener.onLocationChanged(location);
        }
    }
}
