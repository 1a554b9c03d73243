/*
 * A shared list of tracks with a removal helper.
 */
package model;

import java.util.ArrayList;

/** The tracks of a survey dataset (or of one section of a track file), shared by its islands. */
public class TexturePool {
    public final ArrayList tracks = new ArrayList();

    /**
     * Removes the first element equal to track and reports whether one was found.
     */
    public boolean remove(Object track) {
        return tracks.remove(track);
    }
}
