// Stand-in for the measurement library's runtime as its log routing sees it: the owner of the logger.
package app.measurement;

public final class ConsentManager {
    private final Logger logger = new Logger();

    public Logger getLogger() {
        return logger;
    }
}
