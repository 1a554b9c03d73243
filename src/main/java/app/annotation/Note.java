/*
 * Holds the data of a map note. The key, aligned position and geographic point are fixed at
 * construction, while callers set the name, text and both timestamps afterwards.
 */
package app.annotation;

import app.model.GeoPoint;

import geometry.AlignResult;

/** A note placed on the map: where (site and geographic position), when, and its text. */
public class Note {
    public final String key;
    public final AlignResult position;
    public final GeoPoint geoPosition;
    public String name;
    /**
     * Starts empty rather than null, so the text can be read before anyone sets it.
     */
    public String text = "";
    public long createdTime;
    public long modifiedTime;

    public Note(String key, AlignResult position, GeoPoint geoPosition) {
        this.key = key;
        this.position = position;
        this.geoPosition = geoPosition;
    }

    public AlignResult getPosition() {
        return position;
    }
}
