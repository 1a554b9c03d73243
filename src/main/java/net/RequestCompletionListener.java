/*
 * A single-method callback that the queue calls with a request and an event number.
 */
package net;

/** Told of a request's queue events; the queue reports {@link #REQUEST_FINISHED} once a request ends. */
public interface RequestCompletionListener {
    int REQUEST_FINISHED = 5;

    void onRequestFinished(Request request, int event);
}
