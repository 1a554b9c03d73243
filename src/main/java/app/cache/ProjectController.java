/*
 * Has one abstract method, so an implementation can be written as a lambda.
 */
package app.cache;

/** Told when the cached projects and cost codes have been replaced. */
public interface ProjectController {
    void onProjectsUpdated();
}
