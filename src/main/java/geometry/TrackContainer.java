/*
 * Base of line types, giving them a name that stays null unless set.
 */
package geometry;

/** A named line on the map. */
public class TrackContainer {
    public String name;
}
