/*
 * Holds either a result with its ResponseInfo or a VolleyError, never both, depending on which
 * constructor built it.
 */
package app.result;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.ResponseInfo;

/** A parsed response or its error, turned into Volley's Response by {@link #toResponse()}. */
public final class NetworkResult {
    public final Object result;
    public final ResponseInfo info;
    public final VolleyError error;

    public NetworkResult(Object result, ResponseInfo info) {
        this.result = result;
        this.info = info;
        this.error = null;
    }

    public NetworkResult(VolleyError error) {
        this.result = null;
        this.info = null;
        this.error = error;
    }

    public Response<Object> toResponse() {
        if (error != null) {
            return Response.error(error);
        }
        // Missing info gives Volley a null cache entry for the success.
        return Response.success(result, info == null ? null : info.entry);
    }
}
