/*
 * Singleton that returns the code from Settings on each call.
 */
package status;

import config.Settings;

public final class CodeSource {
    public static final CodeSource INSTANCE = new CodeSource();

    public final int getCode() {
        return Settings.getCode();
    }
}
