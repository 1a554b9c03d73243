// Stand-in for the measurement SDK client: its event listeners, its service and the worker thread it queues calls on.
package com.google.android.gms.internal.measurement;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class j0_2 {
    /** Log tag. */
    public final String a = "FA";
    /** Registered listeners, each paired with its proxy; guarded by itself. */
    public final List<Pair> e = new ArrayList<>();
    /** The measurement service, connected when the client is made. */
    public MeasurementService h = new LocalMeasurementService();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Runs a call on the SDK's worker thread, in the order queued. */
    public void b(Runnable task) {
        worker.execute(task);
    }
}
