/*
 * Links Volley's parsing hook to the app's own. Volley hands over the raw NetworkResponse, and
 * this class wraps it in an Aligner. The subclass builds a NetworkResult from it, and that
 * result's toResponse becomes what Volley delivers.
 */
package net;

import app.response.Aligner;
import app.result.NetworkResult;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Volley request of the app: subclasses parse an {@link Aligner} into a {@link NetworkResult}, which
 * this class hands to Volley. tag names the request to listeners of the queue.
 */
public abstract class Request extends com.android.volley.Request<Object> {
    public Object tag;

    public Request(int method, String url, ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public abstract NetworkResult parseNetworkResponse(Aligner response);

    @Override
    protected final Response<Object> parseNetworkResponse(NetworkResponse response) {
        return parseNetworkResponse(new Aligner(response)).toResponse();
    }
}
