package app.transform;

/** The survey manager: its scheduler paces the shots of the current track. */
public class JobRequestBuilder {
    public final Scheduler scheduler = new Scheduler();

    /** Counts the shots of the current track and when the last one was taken; reset starts a new track. */
    public static class Scheduler {
        public int shots;
        public long lastShotTime;

        public void reset() {
            shots = 0;
            lastShotTime = 0;
        }
    }
}
