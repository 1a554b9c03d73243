// Stand-in for a measurement SDK call queued on its worker thread; kind 1 logs an event through the service.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public final class l0_2 implements Runnable {
    public final j0_2 client;
    public final String origin;
    public final String name;
    public final Bundle params;
    public final int kind;
    /** When the event was queued. */
    public final long timestampMillis = System.currentTimeMillis();

    public l0_2(j0_2 client, String origin, String name, Bundle params, int kind) {
        this.client = client;
        this.origin = origin;
        this.name = name;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) {
            return;
        }
        if (client.h == null) {
            Log.w(client.a, "Measurement service not connected; event " + name + " dropped.");
            return;
        }
        try {
            client.h.logEvent(origin, name, params, timestampMillis);
        } catch (RemoteException | RuntimeException e) {
            Log.w(client.a, "Failed to log event " + name + ".", e);
        }
    }
}
