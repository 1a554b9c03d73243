/*
 * Two unrelated string helpers.
 */
package app.util;

public final class UrlBuilder {
    /** Appends the value and the suffix to the builder and returns the whole text. */
    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        // The builder is changed in place, so any text it already held is part of the result.
        return builder.append(value).append(suffix).toString();
    }

    /** The Vehicle type number of a type name (any case): 1 Unknown (also for names not listed) to 8 Truck. */
    public static int parseVehicleType(String name) {
        String[] names = {"Unknown", "Blade", "Compactor", "Dozer", "Excavator", "Paver", "Scraper", "Truck"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                // The result is the position plus one, so "dozer" at index 3 gives 4.
                // equalsIgnoreCase is false for null, so null gives 1.
                return i + 1;
            }
        }
        return 1;
    }
}
