/*
 * Decodes the response body to text in the charset its headers name, UTF-8 if none, wraps it with
 * cache information in a NetworkResult, and later hands the delivered result to listener.
 */
package app.request;

import app.parsing.ResponseInfoFactory;
import app.response.Aligner;
import app.result.NetworkResult;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;

import java.nio.charset.Charset;

import net.ErrorListener;
import net.ResponseListener;

/**
 * Request whose response body is delivered as text to its listener. A retry policy set in
 * {@link #retryPolicy} takes effect when the request is queued.
 */
public class JobRequestBuilder extends net.Request {
    public final ResponseListener listener;
    public RetryPolicy retryPolicy;

    public JobRequestBuilder(int method, String url, ResponseListener listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public com.android.volley.Request<?> setRequestQueue(RequestQueue queue) {
        // Applied at queue time, so a policy assigned any time before queueing is used; null keeps
        // the default.
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        }
        return super.setRequestQueue(queue);
    }

    @Override
    public NetworkResult parseNetworkResponse(Aligner response) {
        // Charset.forName throws for a name it doesn't know, so an unknown charset in the headers
        // fails the parse.
        String text = new String(response.data, Charset.forName(ResponseInfoFactory.parseCharset("utf-8", response.headers)));
        return new NetworkResult(text, ResponseInfoFactory.fromResponse(response));
    }

    @Override
    public void deliverResponse(Object response) {
        // With no listener the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
