/*
 * Extends the note record with photo data: a description that starts empty, the image file, and a
 * camera altitude that keeps its sentinel until a value is known.
 */
package app.annotation;

import app.model.GeoPoint;

import geometry.AlignResult;

import java.io.File;

/** A photo placed on the map: a note with its image file, description and camera altitude. */
public class Photo extends Note {
    public String description = "";
    public File file;
    /** -Double.MAX_VALUE when unknown. */
    public double altitude = -Double.MAX_VALUE;

    public Photo(String key, AlignResult position, GeoPoint geoPosition) {
        super(key, position, geoPosition);
    }
}
