// Stand-in for a measurement SDK call queued on its worker thread; kind 3 registers an event-listener proxy.
package com.google.android.gms.internal.measurement;

import android.os.RemoteException;
import android.util.Log;

public final class m0_2 implements Runnable {
    public final j0_2 client;
    public final h0_2 proxy;
    public final int kind;

    public m0_2(j0_2 client, h0_2 proxy, int kind) {
        this.client = client;
        this.proxy = proxy;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 3) {
            return;
        }
        if (client.h == null) {
            // The proxy stays in the client's list; with no service there is no one to tell.
            Log.w(client.a, "Measurement service not connected; listener kept locally.");
            return;
        }
        try {
            client.h.registerOnMeasurementEventListener(proxy);
        } catch (RemoteException | RuntimeException e) {
            Log.w(client.a, "Failed to register event listener.", e);
        }
    }
}
