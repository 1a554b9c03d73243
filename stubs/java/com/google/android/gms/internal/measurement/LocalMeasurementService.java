// Stand-in for the measurement service that Play services (the host) runs: it takes logged events and tells
// the listeners registered with it, no more.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalMeasurementService implements MeasurementService {
    private final List<h0_2> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerOnMeasurementEventListener(h0_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void logEvent(String origin, String name, Bundle params, long timestampMillis) {
        for (h0_2 proxy : listeners) {
            proxy.listener.onEvent(origin, name, params, timestampMillis);
        }
    }
}
