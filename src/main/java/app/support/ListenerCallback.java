/*
 * One method; confirmed is true when the offer was accepted.
 */
package app.support;

/** Told the answer to an offer made in a dialog. */
public interface ListenerCallback {
    void onUpdateResult(boolean confirmed);
}
