/*
 * A public list of tracks with typed access by index.
 */
package model;

import java.util.ArrayList;

/** An island's tracks, oldest first. */
public class TrackList {
    public final ArrayList tracks = new ArrayList();

    public Track trackAt(int index) {
        // Unlike TrackContainer.pointAt, this throws for an index outside the list.
        return (Track) tracks.get(index);
    }
}
