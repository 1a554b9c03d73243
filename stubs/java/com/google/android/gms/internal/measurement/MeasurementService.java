// Stand-in for the measurement service's remote interface, as the SDK client calls it.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface MeasurementService {
    void registerOnMeasurementEventListener(h0_2 listener) throws RemoteException;

    void logEvent(String origin, String name, Bundle params, long timestampMillis) throws RemoteException;
}
