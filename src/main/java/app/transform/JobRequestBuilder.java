/*
 * Holds a single Scheduler that is created with the builder and kept for the builder's whole life.
 */
package app.transform;

/** The survey manager; SurveyTracker resets its scheduler when a new track starts. */
public class JobRequestBuilder {
    public final Scheduler scheduler = new Scheduler();

    /** Keeps nothing yet: no code paces the shots of a track, so a reset has nothing to clear. */
    public static class Scheduler {
        public void reset() {
        }
    }
}
