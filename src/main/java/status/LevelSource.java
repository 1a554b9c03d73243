/*
 * Singleton that returns the level from Settings on each call.
 */
package status;

import config.Settings;

public final class LevelSource {
    public static final LevelSource INSTANCE = new LevelSource();

    public final int getLevel() {
        return Settings.getLevel();
    }
}
