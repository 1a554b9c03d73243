package app.survey;

import com.android.volley.Cache;
import com.android.volley.Network;

/** The app's Volley queue; app.queue.QueueFactory makes and starts it. */
public final class RequestQueue extends com.android.volley.RequestQueue {
    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
