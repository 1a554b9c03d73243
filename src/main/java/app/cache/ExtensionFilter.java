/*
 * Matches file names by suffix: the name is lower-cased with a fixed locale and tested against
 * each extension in turn, stopping at the first match.
 */
package app.cache;

import java.util.Locale;

/** Accepts file names ending in one of the extensions (case ignored). */
public final class ExtensionFilter {
    public final String[] extensions;

    public ExtensionFilter(String... extensions) {
        this.extensions = extensions;
    }

    public boolean accept(String name) {
        // Only the name is lower-cased, so extensions must be given in lower case. With no
        // extensions every name is rejected.
        String lower = name.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
