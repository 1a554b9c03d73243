/*
 * A single-method callback that receives progress text.
 */
package progress;

/** Takes the progress text of a long load. */
public interface ProgressListener {
    void reportProgress(String message);
}
