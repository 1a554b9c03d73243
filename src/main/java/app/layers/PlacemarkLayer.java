/*
 * Wraps one note as a styled layer of placemarks; each refresh updates every placemark and hands
 * their drawn positions on to be flattened into vertices.
 */
package app.layers;

import app.annotation.Note;

import com.dratalia.smartsuite.graphics.TextureEntry;

import geometry.AlignResult;

import java.util.ArrayList;
import java.util.List;

/** The layer of a note or photo: one placemark with its image at the entry's position, drawn as points. */
public class PlacemarkLayer extends DataLayer {
    public final ArrayList<Placemark> placemarks = new ArrayList<>();

    public PlacemarkLayer(Style style, Note source, TextureEntry image) {
        super(style, source);
        // Further placemarks may be added to the public list; all of them are drawn.
        placemarks.add(new Placemark(source.getPosition(), image));
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected List<AlignResult> drawnPoints() {
        ArrayList<AlignResult> points = new ArrayList<>();
        for (Placemark placemark : placemarks) {
            // Updating first applies any offset set since the last refresh before drawn is read.
            placemark.update();
            // The drawn object itself is added, so the vertices copy its coordinates as of this
            // refresh.
            points.add(placemark.drawn);
        }
        return points;
    }
}
