/*
 * Lazily created singleton holding busy messages by key; start and finish lock the instance, and
 * initialize just forces creation.
 */
package app.runtime;

import java.util.LinkedHashMap;

/** The app-wide busy messages: each running job shows one text under its key. */
public final class AppRuntime {
    static AppRuntime instance;

    /** Key to message, oldest first. */
    public final LinkedHashMap<String, String> busy = new LinkedHashMap<>();

    public static synchronized AppRuntime getInstance() {
        if (instance == null) {
            instance = new AppRuntime();
        }
        return instance;
    }

    public static void initialize() {
        getInstance();
    }

    /** Shows message under key, replacing what the key showed. */
    public synchronized void start(String key, String message) {
        // Replacing a key's message keeps its original place in the order, since LinkedHashMap
        // orders by insertion.
        busy.put(key, message);
    }

    public synchronized void finish(String key) {
        busy.remove(key);
    }
}
