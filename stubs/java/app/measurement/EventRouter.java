// Stand-in for the measurement library's level table: a log level's ordinal to its route.
package app.measurement;

public final class EventRouter {
    /**
     * Indexed by EnumSupport.ordinalOf(level) (VERBOSE .. ASSERT): 1 severe, 2 error, 3 warning,
     * 4 info, 0 debug.
     */
    public static final int[] levelMap = {0, 0, 4, 3, 2, 1};

}
