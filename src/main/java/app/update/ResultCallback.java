/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package app.update;

public interface ResultCallback {
    /** Gets the update, or the error (and no update) when it failed. */
    void onUpdateResult(UpdateResult result, Throwable e);
}
