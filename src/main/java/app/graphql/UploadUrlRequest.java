/*
 * A request whose headers are the source RequestBase's own map, returned without copying, so every
 * branch sends exactly those headers and any later change to that map affects it. GraphQlClient
 * uses it with code 3 for queries carried in the URL.
 */
package app.graphql;

import app.request.JobRequestBuilder;

import net.ErrorListener;
import net.ResponseListener;

import app.config.FailureListener;
import app.config.Listener;
import app.config.RequestConfig;

import java.util.HashMap;

public final class UploadUrlRequest extends JobRequestBuilder {

    public final int operation;
    public final RequestBase source;

    public UploadUrlRequest(GraphQlClient graphQlClient, String url, ResponseListener responseListener, ErrorListener errorListener, int operation) {
        super(0, url, responseListener, errorListener);
        this.operation = operation;
        this.source = graphQlClient;
    }

    @Override
    public HashMap getHeaders() {
        switch (this.operation) {
            case 0:
                // The map returned here is the client's live map, so adding entries to it here
                // would change every later request.
                return this.source.headers;
            case 1:
                return this.source.headers;
            case 2:
                return this.source.headers;
            case 3:
                return this.source.headers;
            default:
                return this.source.headers;
        }
    }

    /**
     * Any RequestBase can act as the source; this constructor fixes the operation at 4.
     */
    public UploadUrlRequest(RequestConfig requestConfig, String url, Listener listener, FailureListener errorListener) {
        super(1, url, listener, errorListener);
        this.operation = 4;
        this.source = requestConfig;
    }
}
