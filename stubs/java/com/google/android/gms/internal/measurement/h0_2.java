// Stand-in for the measurement SDK's event-listener proxy: the app listener as registered with the service.
package com.google.android.gms.internal.measurement;

import app.events.MeasurementEventListener;

public final class h0_2 {
    public final MeasurementEventListener listener;

    public h0_2(MeasurementEventListener listener) {
        this.listener = listener;
    }
}
