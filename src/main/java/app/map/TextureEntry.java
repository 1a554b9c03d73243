/*
 * Called on the main thread; error is null unless the task recorded one.
 */
package app.map;

/** Told by a {@link BaseTask} once it has finished. */
public interface TextureEntry {
    void onTaskFinished(int taskId, Throwable error, BaseTask task);
}
