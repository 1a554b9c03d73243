// Stand-in for Volley's response-delivery runnable: hands a parsed response, or its error, to the request.
package app.delivery;

import app.request.NetworkRequest;
import app.result.NetworkResult;
import app.tasks.PendingAction;

import com.android.volley.ExecutorDelivery;

public final class DeliveryTask implements Runnable {
    public final NetworkRequest request;
    public final NetworkResult response;
    public final PendingAction listener;

    public DeliveryTask(NetworkRequest request, NetworkResult response, PendingAction listener) {
        this.request = request;
        this.response = response;
        this.listener = listener;
    }

    /**
     * Runs Volley's own delivery on this thread, as only it can finish the request in its queue:
     * a cancelled request is finished undelivered; otherwise the result or error goes to the request's
     * listeners, the request is finished, and then listener runs.
     */
    @Override
    public void run() {
        new ExecutorDelivery(Runnable::run).postResponse(request, response.toResponse(), listener);
    }
}
