/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package app.transform;

/** Takes the status text of a long read. */
public interface ProgressCallback {
    void reportStatus(String message);
}
