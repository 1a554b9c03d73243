// Stand-in for the measurement SDK's event-listener proxy: hands the service's events to an app listener.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import app.events.MeasurementEventListener;

public final class h0_2 {
    public final MeasurementEventListener listener;

    public h0_2(MeasurementEventListener listener) {
        this.listener = listener;
    }

    public void onEvent(String origin, String name, Bundle params, long timestamp) {
        listener.onEvent(origin, name, params, timestamp);
    }
}
