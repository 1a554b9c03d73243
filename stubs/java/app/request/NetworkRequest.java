// Stand-in for Volley's Request as the app's delivery reads it: a Volley request whose delivered flag sits under its lock.
package app.request;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class NetworkRequest<T> extends Request<T> {
    public final Object lock = new Object();
    public boolean responseDelivered;

    public NetworkRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public void markDelivered() {
        synchronized (lock) {
            responseDelivered = true;
        }
    }

    @Override
    public boolean hasHadResponseDelivered() {
        synchronized (lock) {
            return responseDelivered;
        }
    }
}
