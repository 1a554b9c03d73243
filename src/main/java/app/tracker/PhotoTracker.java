/*
 * Loads a project's photos, notes and tracks from text files in its storage directory and turns
 * their geographic positions into local coordinates through the project's alignment. As each item
 * is loaded, the tool's extent and the minCorner/maxCorner geographic corners grow to cover it,
 * and each item gets a map layer. While the recording flag is set, location fixes are appended to
 * the current track. The photo, note and track lists, the extent, the selection fields and the
 * modified flag are shared by every method. The constructor must finish loading before listeners
 * are registered and layers are built.
 */
package app.tracker;

import app.model.AbstractTool;
import geometry.AlignResult;
import geometry.AlignmentTarget;
import geometry.Extent;
import app.model.GeoPoint;
import geometry.MapPoint;
import app.model.Surface;
import app.model.Track;
import app.model.TrackPoint;

import display.DisplayUtil;
import display.ViewState;

import app.cache.ProjectManager;
import app.catalog.ProjectInfo;
import app.storage.ProjectStore;

import app.annotation.Note;
import app.annotation.Photo;

import app.layers.DataLayer;
import app.layers.LayerListener;
import app.layers.Layer;
import app.layers.Placemark;
import app.layers.PlacemarkLayer;
import app.layers.Style;
import app.layers.TrackLayer;

import app.map.LayerManager;
import app.project.Project;
import app.store.TrackStore;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.dratalia.geometry.GeometryException;
import com.dratalia.location.Compass;
import com.dratalia.location.LocationManager;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import com.dratalia.smartsuite.graphics.TextureEntry;
import com.dratalia.smartsuite.graphics.TexturePool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as a location listener to append fixes to the current track, as a compass listener to
 * keep the latest heading for new points, and as a layer listener so that deleting a map layer
 * also removes the photo, note or track behind it.
 */
public final class PhotoTracker extends AbstractTool implements LocationListener, Compass.CompassListener, LayerListener {

    /**
     * Style keys for the three layer groups. Every entry of one kind shares one style, which is
     * found by this key or created on first use with the matching label.
     */
    private static final String LAYER_NAME_NOTES = "com.dratalia.key.notes";
    private static final String LAYER_NAME_PHOTOS = "com.dratalia.key.photos";
    private static final String LAYER_NAME_TRACKS = "com.dratalia.key.tracks";

    static {
        // Registers both marker images in the shared pool when the class loads. The constructor
        // and addNote later fetch them by resource id.
        final TexturePool bank = TexturePool.shared;
        bank.register("screencamera", R.drawable.screencamera);
        bank.register("screennote", R.drawable.screennote);
    }

    // dependencies
    public final Project project;
    public final SmartDirtActivity activity;
    public final LayerManager layers;
    public final LocationManager locationManager;
    public final TrackStore store;

    // cached resources
    public final String photoLabel;
    public final String noteLabel;
    public final String trackLabel;

    // config
    public final String defaultTrackName;
    /**
     * Smallest local-coordinate distance allowed between consecutive recorded points. A fix closer
     * than this to the last accepted point is dropped.
     */
    public final double minPointSpacing;

    // position data
    public GeoPoint minCorner;
    public GeoPoint maxCorner;
    public final ArrayList photos;
    public final ArrayList notes;
    public final ArrayList tracks;
    public int trackCount;
    public int photoCount;

    /**
     * Offset applied to photo placemarks and track layers, and used to widen the extent for each
     * recorded point. It starts at zero in the constructor.
     */
    public AlignResult offset;

    /**
     * After a call to any select method, at most one of these three is non-null, because each
     * select method clears the other two.
     */
    public Photo selectedPhoto;
    public Note selectedNote;
    public Track selectedTrack;

    /**
     * Track that recorded points are appended to. It joins the tracks list when the first fix of a
     * recording is accepted.
     */
    public Track currentTrack = new Track();
    public TrackLayer currentTrackLayer;

    /**
     * While true, location updates become track points. stopRecording clears it.
     */
    public boolean recording;
    /**
     * Last accepted point and number of accepted points in the current recording. A count of zero
     * marks the next fix as the first.
     */
    public TrackPoint lastPoint;
    public int pointCount;
    public float compassHeading;

    /**
     * A malformed record or a read error while loading throws out of the constructor. Only the
     * migration copy catches its own IOException.
     */
    public PhotoTracker(SmartDirtActivity activity, Project project, LocationManager lm, Compass compass) throws IOException {

        this.offset = new AlignResult(0, 0, 0);

        this.project = project;
        this.locationManager = lm;
        this.layers = project.layerManager;
        this.activity = activity;

        // With a positive project id, ids from -100 down to -199 are searched for a project whose
        // name matches ignoring case. The first match ends the search.
        final ProjectInfo projectDescriptor = project.descriptor;

        // Copy the files of an older project with the same name into this project

        if (projectDescriptor != null && projectDescriptor.id > 0) {

            // find an old project with the same name
            ProjectInfo old = null;
            // If nothing matches, old holds the result of the last lookup, so the name is checked
            // again below before any copy.
            for (int l = -100; l > -200; l--) {
                old = ProjectManager.getDefaultInstance().findProject(l);
                if (old != null && old.name.equalsIgnoreCase(projectDescriptor.name)) {
                    break;
                }
            }

            // only copy files from previous project if one exists
            if (old != null && old.name.equalsIgnoreCase(projectDescriptor.name)) {
                // create track/photo/note handles for old and current projects
                final TrackStore oldStore = new TrackStore(activity, old, project.getStorageDir());
                final TrackStore currentStore = new TrackStore(activity, projectDescriptor, project.getStorageDir());

                // The parent directories of the two store directories are what get copied, not the
                // store directories themselves.
                final File oldStoreDir = oldStore.directory.getParentFile();
                final File currentStoreDir = currentStore.directory.getParentFile();

                // A failed copy is only logged, and the old project is then kept.
                try {
                    // The old project is deleted only after the copy returns without an exception.
                    TrackStore.copyFiles(oldStoreDir.getCanonicalPath(), currentStoreDir.getCanonicalPath());

                    ((ProjectStore) ProjectManager.getDefaultInstance().storage.projects).delete(old.id, old.revision);
                } catch (IOException e) {
                    Log.e("JDOE", "IO Exception copy files");
                }
            }
        }

        // This store's directory is the source for every read below and the target of every later
        // write.
        store = new TrackStore(activity, project.descriptor, project.getStorageDir());

        final AlignmentTarget align = project.getAlignment();

        // read in photos
        {
            // photos.txt has a version number on its first line, then one comma-separated record
            // per line: URL-encoded key, geographic point, creation time, URL-encoded file path,
            // then from version 2 a description and its time, and from version 3 an altitude.
            ArrayList photos = new ArrayList();

            File photoDaoFile = new File(store.directory, "photos.txt");
            if (photoDaoFile.exists()) {
                RandomAccessFile reader = new RandomAccessFile(photoDaoFile, "r");
                String text = reader.readLine();
                if (text != null) {
                    int version = Integer.parseInt(text.trim());

                    while ((text = reader.readLine()) != null) {
                        text = text.trim();

                        String[] fields = text.split(",");

                        String key = URLDecoder.decode(fields[0], "UTF-8");
                        GeoPoint phoPointG = TrackStore.parseGeoPoint(fields[1]);
                        AlignResult phoPoint = new AlignResult();
                        // toLocal writes the local position into phoPoint. The photo keeps both
                        // that and the original geographic point.
                        align.toLocal(phoPoint, phoPointG);

                        long time = Long.parseLong(fields[2]);

                        String fileName = URLDecoder.decode(fields[3], "UTF-8");
                        File photoFile = new File(fileName);

                        String description = "";
                        long descriptionTime = 0;
                        if (version > 1) {
                            description = fields[4];
                            String descriptionTimeEntry = fields[5];
                            if (descriptionTimeEntry != null) {
                                descriptionTime = Long.parseLong(descriptionTimeEntry);
                            }
                        }

                        Photo entry = new Photo(key, phoPoint, phoPointG);
                        entry.name = key;
                        entry.createdTime = time;
                        entry.description = description;
                        // Example: created at 1000 and described at 2500 gives a modified time of
                        // 2500. A description time of 0 leaves it at 1000.
                        entry.modifiedTime = (descriptionTime > time) ? descriptionTime : time;
                        entry.file = photoFile;
                        // Records written before version 3 have no altitude and get
                        // -Double.MAX_VALUE.
                        entry.altitude = (version > 2) ? Double.parseDouble(fields[6]) : -Double.MAX_VALUE;

                        photos.add(entry);
                    }
                }
                reader.close();
            }

            this.photos = photos;
        }

        // Counted from the loaded list, before any photos are added or removed.
        photoCount = photos.size();

        // The extent grows first and is then compared with its new bounds. Example: a photo at
        // local x 12, when max x was 10, raises max x to 12 and copies its longitude into
        // maxCorner.
        for (Photo entry : (ArrayList<Photo>) photos) {
            // expand AABB to include photo coordinate
            expandBounds(entry.getPosition());

            // also expand Extent to include hi-res lat/lon corresponding
            final Extent aabbG = getExtent();
            if (minCorner == null) {
                minCorner = new GeoPoint();
            }
            if (maxCorner == null) {
                maxCorner = new GeoPoint();
            }

            if (entry.getPosition().x == ((AlignResult) aabbG.min).x)
                minCorner.longitude = entry.geoPosition.longitude;
            if (entry.getPosition().y == ((AlignResult) aabbG.min).y)
                minCorner.latitude = entry.geoPosition.latitude;
            if (entry.getPosition().x == ((AlignResult) aabbG.max).x)
                maxCorner.longitude = entry.geoPosition.longitude;
            if (entry.getPosition().y == ((AlignResult) aabbG.max).y)
                maxCorner.latitude = entry.geoPosition.latitude;
        }

        // read in notes
        {
            // notes.txt uses the same version line. Each record holds a URL-encoded key, a
            // geographic point and a creation time, followed by text and its modification time.
            final AlignmentTarget align2 = project.getAlignment();

            ArrayList entries = new ArrayList();

            File noteDaoFile = new File(store.directory, "notes.txt");
            if (noteDaoFile.exists()) {
                RandomAccessFile reader = new RandomAccessFile(noteDaoFile, "r");
                String text = reader.readLine();
                if (text != null) {
                    int version = Integer.parseInt(text.trim());

                    while ((text = reader.readLine()) != null) {

                        String fields[] = text.trim().split(",");

                        String key = URLDecoder.decode(fields[0], "UTF-8");
                        GeoPoint phoPointG = TrackStore.parseGeoPoint(fields[1]);
                        AlignResult phoPoint = new AlignResult(0, 0, 0);
                        align2.toLocal(phoPoint, phoPointG);
                        phoPoint.transform(phoPoint);
                        long time = Long.parseLong(fields[2]);

                        String text2 = "";
                        long descriptionTime = 0;
                        // A record with five or fewer fields keeps empty text and a zero
                        // description time, so its modified time falls back to the creation time.
                        if (version > 1 && fields.length > 4) {
                            text2 = fields[3];
                            String descriptionTimeEntry = fields[4];
                            if (descriptionTimeEntry != null) {
                                descriptionTime = Long.parseLong(descriptionTimeEntry);
                            }
                        }

                        Note entry = new Note(key, phoPoint, phoPointG);
                        entry.name = key;
                        entry.createdTime = time;
                        entry.text = text2;
                        entry.modifiedTime = (descriptionTime > time) ? descriptionTime : time;

                        entries.add(entry);
                    }
                }
                reader.close();
            }

            this.notes = entries;
        }

        // Same corner logic as for photos, applied to each note's local and geographic position.
        for (Note entry : (ArrayList<Note>) notes) {
            // expand AABB to include note coordinate
            expandBounds(entry.getPosition());

            // also expand Extent to include hi-res lat/lon corresponding
            final Extent aabbG = getExtent();
            if (minCorner == null) {
                minCorner = new GeoPoint();
            }
            if (maxCorner == null) {
                maxCorner = new GeoPoint();
            }

            if (entry.getPosition().x == ((AlignResult) aabbG.min).x)
                minCorner.longitude = entry.geoPosition.longitude;
            if (entry.getPosition().y == ((AlignResult) aabbG.min).y)
                minCorner.latitude = entry.geoPosition.latitude;
            if (entry.getPosition().x == ((AlignResult) aabbG.max).x)
                maxCorner.longitude = entry.geoPosition.longitude;
            if (entry.getPosition().y == ((AlignResult) aabbG.max).y)
                maxCorner.latitude = entry.geoPosition.latitude;
        }

        // read in tracks
        {
            final AlignmentTarget align2 = project.getAlignment();

            ArrayList tracks = new ArrayList();

            // Each file whose name starts with track- is read as one track. Other files in the
            // directory are ignored.
            for (File f : store.directory.listFiles()) {
                if (f.getName().startsWith("track-")) {
                    // The do-while(false) runs once. Its continue jumps to the false condition, so
                    // an empty file leaves the loop without reaching tracks.add.
                    do {
                        RandomAccessFile reader = new RandomAccessFile(f, "r");
                        String text = reader.readLine();
                        if (text == null) {
                            reader.close();
                            // An empty track file is deleted. If the delete fails, it is only
                            // logged.
                            if (!f.delete()) {
                                android.util.Log.w("g3.a", "Can't delete empty track. " + f.getCanonicalPath());
                            }
                            continue;
                        }

                        final int version = TrackStore.parseInt(text);

                        // get track name
                        final String name = URLDecoder.decode(reader.readLine().trim(), "UTF-8");
                        long trackKey = TrackStore.parseLong(reader.readLine());
                        int entryCount = TrackStore.parseInt(reader.readLine());

                        Track track = new Track(entryCount, trackKey);

                        track.name = name;

                        // One GeoPoint is reused for every point in this file, because toLocal
                        // writes its result into each point's own position.
                        GeoPoint entryPointG = new GeoPoint(); // recycled

                        // Reading stops after the declared count or at end of file, whichever
                        // comes first. A short file therefore yields a track with fewer points.
                        while (entryCount-- > 0 && (text = reader.readLine()) != null) {
                            // Point lines are space-separated, with one wrapping character at each
                            // end. Example: "[1.5 2.5 3.0]" yields 1.5, 2.5 and 3.0, and heading
                            // and time both default to 0 because fewer than four values are
                            // present.
                            String[] data = text.split(" ");

                            data[0] = data[0].substring(1);
                            data[data.length - 1] = data[data.length - 1].substring(0, data[data.length - 1].length() - 1);

                            double lat = Double.parseDouble(data[0]);
                            double lng = Double.parseDouble(data[1]);
                            double alt = Double.parseDouble(data[2]);
                            float heading = data.length >= 4 ? Float.parseFloat(data[3]) : 0;
                            long time = data.length >= 5 ? Long.parseLong(data[4]) : 0;

                            Location loc = new Location("PhotoTracker.Store");
                            loc.setLatitude(lat);
                            loc.setLongitude(lng);
                            loc.setAltitude(alt);
                            loc.setTime(time);

                            TrackPoint entry = new TrackPoint(loc, heading, new AlignResult());

                            // convert lat,lon,alt position into local coordinates

                            entryPointG.setDegrees(entry.getLatitude(), entry.getLongitude(), entry.getAltitude());
                            align2.toLocal(entry.position, entryPointG);

                            track.add(entry);
                        }

                        // From version 2, two more lines follow the points: a description, then a
                        // time. A missing or empty time line leaves the time at 0.
                        if (version > 1) {
                            String trackDescription = reader.readLine();
                            String text2 = reader.readLine();
                            long trackTime = 0;
                            if (text2 != null && !text2.isEmpty()) {
                                trackTime = Long.parseLong(text2);
                            }

                            track.description = trackDescription;
                            track.time = trackTime;
                        }

                        reader.close();
                        tracks.add(track);
                    } while (false);
                }
            }

            this.tracks = tracks;
        }

        trackCount = tracks.size();

        defaultTrackName = activity.getString(R.string.default_track_name);

        // Track point latitude and longitude pass through Math.toRadians before being stored in
        // the corners.
        for (Track track : (ArrayList<Track>) tracks) {
            for (TrackPoint entry : track.points) {
                // expand AABB to include track point coordinate
                expandBounds(entry.position);

                // also expand Extent to include hi-res lat/lon corresponding
                Extent aabbG = getExtent();
                if (minCorner == null) {
                    minCorner = new GeoPoint();
                }
                if (maxCorner == null) {
                    maxCorner = new GeoPoint();
                }

                if (entry.position.x == ((AlignResult) aabbG.min).x)
                    minCorner.longitude = Math.toRadians(entry.getLongitude());
                if (entry.position.y == ((AlignResult) aabbG.min).y)
                    minCorner.latitude = Math.toRadians(entry.getLatitude());
                if (entry.position.x == ((AlignResult) aabbG.max).x)
                    maxCorner.longitude = Math.toRadians(entry.getLongitude());
                if (entry.position.y == ((AlignResult) aabbG.max).y)
                    maxCorner.latitude = Math.toRadians(entry.getLatitude());
            }
        }

        // A high-precision project keeps points as close as 1.0 apart. Otherwise points must be at
        // least 3.0 apart.
        if (this.project.highPrecision) {
            this.minPointSpacing = 1.0;
        } else {
            this.minPointSpacing = 3.0;
        }

        // The tool starts inactive. setActive belongs to the base tool.
        setActive(false);

        // register for location/compass events
        lm.addLocationListener(this);
        compass.addCompassListener(this);

        final int HALF_SQUARE_DIMENSION_DIPS = 20;
        DisplayUtil.dpToPx(activity, HALF_SQUARE_DIMENSION_DIPS);

        photoLabel = activity.getString(R.string.kp_tool_photo);
        noteLabel = activity.getString(R.string.kp_tool_note);
        trackLabel = activity.getString(R.string.kp_menu_tracks);

        // create layers

        final TexturePool cache = TexturePool.shared;
        // Images are looked up by resource id, and each image is shared by all placemarks of its
        // kind.
        final TextureEntry photoImage = cache.get(R.drawable.screencamera);
        final TextureEntry noteImage = cache.get(R.drawable.screennote);
        ViewState viewport = project.viewState;

        // An entry that already has a layer in the layer map keeps it. A layer is created only for
        // the others.
        for (Photo entry : (ArrayList<Photo>) photos) {
            if (!layers.layerMap.containsKey(entry)) {
                Style style = layers.findStyle(LAYER_NAME_PHOTOS);
                if (style == null)
                    style = layers.createStyle(LAYER_NAME_PHOTOS, photoLabel);

                layers.addPlacemarkLayer(entry, style, entry, photoImage).refresh(viewport, 0);
            }
        }

        for (Note entry : (ArrayList<Note>) notes) {
            if (!layers.layerMap.containsKey(entry)) {
                Style style = layers.findStyle(LAYER_NAME_NOTES);
                if (style == null)
                    style = layers.createStyle(LAYER_NAME_NOTES, noteLabel);

                layers.addPlacemarkLayer(entry, style, entry, noteImage).refresh(viewport, 0);
            }
        }

        for (Track entry : (ArrayList<Track>) tracks) {
            if (!layers.layerMap.containsKey(entry)) {
                Style style = layers.findStyle(LAYER_NAME_TRACKS);
                if (style == null)
                    style = layers.createStyle(LAYER_NAME_TRACKS, trackLabel);

                layers.addTrackLayer(entry, style, entry).refresh(viewport, 0);
            }
        }

        // The check keeps this tracker from being registered twice as a layer listener.
        if (!layers.listeners.contains(this)) {
            layers.listeners.add(this);
        }
    }

    /**
     * Grows the extent component-wise to include the point. Example: with min (0,0,0) and max
     * (5,5,5), the point (7,-2,1) gives min (0,-2,0) and max (7,5,5).
     */
    public final void expandBounds(AlignResult aws) {
        Extent aabb = getExtent();

        ((AlignResult) aabb.min).x = Math.min(((AlignResult) aabb.min).x, aws.x);
        ((AlignResult) aabb.min).y = Math.min(((AlignResult) aabb.min).y, aws.y);
        ((AlignResult) aabb.min).z = Math.min(((AlignResult) aabb.min).z, aws.z);
        ((AlignResult) aabb.max).x = Math.max(((AlignResult) aabb.max).x, aws.x);
        ((AlignResult) aabb.max).y = Math.max(((AlignResult) aabb.max).y, aws.y);
        ((AlignResult) aabb.max).z = Math.max(((AlignResult) aabb.max).z, aws.z);

        // The bounds are changed in place and then handed back through setExtent.
        setExtent(aabb);
    }

    /**
     * Creates a note with an empty name at the given local x and y with z set to 0, plus a copy of
     * the geographic point. The note is added to the list, grows the extent and gets a placemark
     * layer. Nothing is written to disk here; only the modified flag is set.
     */
    public final Note addNote(AlignResult pointASW, GeoPoint pointGeo) {
        AlignResult phoPoint = new AlignResult(pointASW.x, pointASW.y, 0);
        GeoPoint phoPointG = new GeoPoint(pointGeo);
        long time = System.currentTimeMillis();

        Note note = new Note("", phoPoint, phoPointG);

        note.name = "";
        note.createdTime = time;

        notes.add(note);
        expandBounds(phoPoint);

        final TextureEntry noteImage = TexturePool.shared.get(R.drawable.screennote);
        Style style = layers.findStyle(LAYER_NAME_NOTES);
        if (style == null)
            style = layers.createStyle(LAYER_NAME_NOTES, noteLabel);

        layers.addPlacemarkLayer(note, style, note, noteImage).refresh(project.viewState, 0);

        modified = true;

        return note;
    }

    /**
     * Removes the tracker's track with the same id as the given one.
     *
     * @param entry remove this track
     */
    public final void removeTrack(Track entry) {

        // Matching by id lets a different instance with the same id remove the stored track. With
        // no match, nothing changes and modified stays as it was.
        Track realTrack = null;

        for (Track possTrack : (ArrayList<Track>) tracks) {
            if (possTrack.id == entry.id) {
                realTrack = possTrack;
                break;
            }
        }

        if (realTrack == null) {
            return;
        }

        tracks.remove(realTrack);

        layers.removeLayer(realTrack);

        // Only this track's own file is deleted here. The remaining tracks are not rewritten.
        String fname = "track-" + realTrack.id + ".txt";
        File f = new File(store.directory, fname);
        if (f.exists()) {
            if (!f.delete()) {
                android.util.Log.w("g3.a", "Can't delete trackfile, may show up on next read. " + f.getName());
            }
        }
        modified = true;
    }

    /**
     * Clears the selection if it is this note, removes the note and its layer, then rewrites
     * notes.txt from the remaining list straight away. A failed write is only logged.
     */
    public final void removeNote(Note entry) {
        if (entry.equals(selectedNote)) {
            selectedNote = null;
        }

        // Remove from list and layer
        notes.remove(entry);
        layers.removeLayer(entry);

        try {
            // Write to disk
            store.writeNotes(notes);
        } catch (IOException e) {
            Log.e("r1.b", "Error writing notes after delete, probably going to lose notes", e);
        }
        modified = true;
    }

    /**
     * Mirrors removeNote for photos: it clears a matching selection, removes the photo and its
     * layer, and rewrites photos.txt straight away.
     */
    public final void removePhoto(Photo entry) {
        if (entry.equals(selectedPhoto)) {
            selectedPhoto = null;
        }

        photos.remove(entry);
        layers.removeLayer(entry);

        try {
            // Write to disk
            store.writePhotos(photos);
        } catch (IOException e) {
            Log.e("r1.b", "Error writing photos after delete, probably going to lose photos", e);
        }
        modified = true;
    }

    /**
     * Stores the offset and hands the same object to each photo placemark and each track layer
     * present in the layer map, then refreshes each layer so it redraws with it. Note layers are
     * not updated here.
     */
    public final void setOffset(AlignResult offset) {
        this.offset = offset;

        Iterator values = photos.iterator();
        while (values.hasNext()) {
            Photo entry = (Photo) values.next();
            if (layers.layerMap.containsKey(entry)) {
                // set the placemark offset to force update
                PlacemarkLayer layer = (PlacemarkLayer) layers.layerMap.get(entry);
                Iterator list = layer.placemarks.iterator();
                while (list.hasNext()) {
                    ((Placemark) list.next()).offset = offset;
                }

                layer.refresh(project.viewState, 0);
            }

            entry.getPosition();
        }

        values = tracks.iterator();
        while (values.hasNext()) {
            Track entry = (Track) values.next();

            if (layers.layerMap.containsKey(entry)) {
                // set the trackLayer offset to force update
                TrackLayer trackLayer = (TrackLayer) layers.layerMap.get(entry);
                trackLayer.offset = offset;

                trackLayer.refresh(project.viewState, 0);
            }

            for (Iterator values2 = entry.points.iterator(); values2.hasNext(); ) {
                TrackPoint v = (TrackPoint) values2.next();

                AlignResult p2 = v.position;
            }
        }
    }

    /**
     * Writes photos, then notes, then tracks. A failed write is logged and the next is still tried,
     * so a failed photo write leaves notes and tracks written.
     */
    public final void save() {
        try {
            store.writePhotos(photos);
        } catch (IOException e) {
            Log.e("r1.b", "Error saving tracker", e);
        }
        try {
            store.writeNotes(notes);
        } catch (IOException e) {
            Log.e("r1.b", "Error saving tracker", e);
        }
        try {
            store.writeTracks(tracks);
        } catch (IOException e) {
            Log.e("r1.b", "Error saving tracker", e);
        }
    }

    /**
     * Null clears every selection. A note that is not in the list throws a RuntimeException, but
     * only after the selection fields have been set.
     */
    public final void selectNote(Note note) {
        selectedTrack = null;
        selectedPhoto = null;
        selectedNote = note;
        if (note != null && !notes.contains(note))
            throw new RuntimeException("Can not select a note which is not part of the tracker");
    }

    /**
     * Behaves like selectNote, checking membership in the photo list.
     */
    public final void selectPhoto(Photo photo) {
        selectedTrack = null;
        selectedNote = null;
        selectedPhoto = photo;
        if (photo != null && !photos.contains(photo))
            throw new RuntimeException("Can not select a photo which is not part of the tracker");
    }

    /**
     * Behaves like selectNote, checking membership in the track list.
     */
    public final void selectTrack(Track track) {
        selectedPhoto = null;
        selectedNote = null;
        selectedTrack = track;
        if (track != null && !tracks.contains(track))
            throw new RuntimeException("Can not select a track which is not part of the tracker");

    }

    /**
     * Resetting pointCount sends the next accepted fix down the first-point path in
     * onLocationChanged. save then writes all three lists.
     */
    public final void stopRecording() {
        recording = false;
        pointCount = 0;
        save();
    }

    @Override
    public final void layerChanged(Layer... l) {
        for (Layer f : l) {
            if (f instanceof TrackLayer) {
                ((TrackLayer) f).invalidate();
            }
        }
    }

    @Override
    public final void layerCreated(Layer... l) {
    }

    @Override
    public final void layerDeleted(Layer... l) {
        for (Layer layer : l) {
            final Object tuple = ((DataLayer) layer).source;

            if (tuple instanceof Photo) {
                removePhoto((Photo) tuple);
            } else if (tuple instanceof Note) {
                removeNote((Note) tuple);
            } else if (tuple instanceof Track) {
                removeTrack((Track) tuple);
            }
        }
    }

    @Override
    public final void onCompassChanged(float angle) {
        compassHeading = angle;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (recording) {
            final AlignmentTarget align2 = project.getAlignment();

            GeoPoint geoPoint = GeoPoint.fromDegrees(location.getLatitude(), location.getLongitude(), location.getAltitude());
            AlignResult localPoint = new AlignResult();
            align2.toLocal(localPoint, geoPoint);
            // Copied before localPoint is shifted by the project origin, so the stored point keeps
            // unshifted x and y.
            AlignResult newPoint = new AlignResult(localPoint);

            TrackPoint newEntry = new TrackPoint(location, compassHeading, newPoint);

            {
                Surface surface;
                // look up the elevation on the working surface (if available)

                try {
                    // Without a surface, z is set to 100.0. A GeometryException sets z to 0 and is
                    // logged.
                    surface = project.getSurface();

                    if (surface == null) {
                        newPoint.z = 100.0;
                    } else {

                        // Sampling uses origin-shifted coordinates. newPoint keeps the unshifted x
                        // and y and takes only its z from the sample.
                        localPoint.translate((AlignResult) project.origin.value);

                        newPoint.z = surface.sample(localPoint.x, localPoint.y, true).elevation;
                    }
                } catch (GeometryException ex) {
                    newPoint.z = 0;
                    android.util.Log.w("r1.b", "Error getting elevation for measurement area: " + ex.getMessage());
                }
            }

            // The first fix of a recording adds currentTrack to the list without a spacing check.
            // Later fixes are dropped when closer than minPointSpacing to the last accepted point.
            // Example: with a spacing of 3.0, a fix 2.4 away is ignored and lastPoint stays
            // unchanged.
            if (pointCount == 0) {
                Log.d("r1.b", "Tracker count == 0");
                tracks.add(currentTrack);
            } else {
                if (MapPoint.distance(lastPoint.position, newPoint) < minPointSpacing)
                    return;
            }
            lastPoint = newEntry;
            pointCount++;

            // A second TrackPoint is built from the same location, heading and position object.
            // This one is stored in the track, while lastPoint refers to the first.
            newEntry = new TrackPoint(location, compassHeading, newPoint);

            AlignResult point = newEntry.position;
            currentTrack.points.add(newEntry);
            currentTrack.time = System.currentTimeMillis();
            currentTrack.modified = true;
            currentTrack.include(newEntry);

            // expand AABB to include point
            expandBounds(point);

            Extent aabb = getExtent();

            if (minCorner == null) {
                minCorner = new GeoPoint();
            }
            if (maxCorner == null) {
                maxCorner = new GeoPoint();
            }

            // Same corner update as in the constructor, driven by the point that was just
            // accepted.
            if (point.x == aabb.min.x)
                minCorner.longitude = Math.toRadians(newEntry.getLongitude());
            if (point.y == aabb.min.y)
                minCorner.latitude = Math.toRadians(newEntry.getLatitude());
            if (point.x == aabb.max.x)
                maxCorner.longitude = Math.toRadians(newEntry.getLongitude());
            if (point.y == aabb.max.y)
                maxCorner.latitude = Math.toRadians(newEntry.getLatitude());

            // apply the tracker offset to this point
            point = new AlignResult(newEntry.position);
            point.translate(offset);

            // expand AABB to include offset corresponding
            expandBounds(point);

            // The layer manager is notified only once a layer for the current track has been
            // assigned.
            if (currentTrackLayer != null) {
                layers.updateLayer(currentTrack);
            }

            modified = true;
        }
    }


    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
