/*
 * Writes a project's photos, notes and tracks as text files in its tracker folder, alongside
 * static helpers for parsing fields and copying folder trees. Each writer goes through open, which
 * truncates the file and writes the version line, then prints one line per item with keys and
 * names URL-encoded, free text flattened by plain, and photo and note positions converted by
 * format. The constructor creates the folder before any writer runs.
 */
package app.store;

import android.content.Context;

import app.annotation.Note;
import app.annotation.Photo;
import app.catalog.ProjectInfo;
import app.model.GeoPoint;
import app.model.Track;
import app.model.TrackPoint;
import app.util.UrlEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * A project's photos.txt, notes.txt and track-id.txt files, in folder tracker of the project's
 * folder (named by its id) in the storage folder. Each starts with its format version; photos and
 * notes are comma-separated lines, geographic positions "latitude longitude altitude" in degrees.
 * Files are written in ISO-8859-1, as RandomAccessFile.readLine reads them.
 */
public class TrackStore {
    public final File directory;

    public TrackStore(Context context, ProjectInfo project, File storageDir) {
        // A null storageDir falls back to the app's files folder and a null project to id 0;
        // project 7 writes to root/7/tracker.
        File root = storageDir != null ? storageDir : context.getFilesDir();
        directory = new File(new File(root, String.valueOf(project != null ? project.id : 0)), "tracker");
        directory.mkdirs();
    }

    /** Copies everything in folder from into folder to, subfolders too, replacing files of the same name. */
    public static void copyFiles(String from, String to) throws IOException {
        File[] files = new File(from).listFiles();
        // A source that isn't a readable folder fails before anything is created.
        if (files == null) {
            throw new IOException("Can't list " + from);
        }
        new File(to).mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyFiles(file.getPath(), target.getPath());
            } else {
                // Without REPLACE_EXISTING an existing target would throw
                // FileAlreadyExistsException.
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static GeoPoint parseGeoPoint(String text) {
        // Splits on single spaces after trimming the ends, so doubled inner spaces yield empty
        // tokens and the parse fails; fields past three are ignored.
        String[] values = text.trim().split(" ");
        // Reads back what format writes: latitude and longitude in degrees, altitude as written.
        return GeoPoint.fromDegrees(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]));
    }

    public static int parseInt(String text) {
        return Integer.parseInt(text.trim());
    }

    public static long parseLong(String text) {
        return Long.parseLong(text.trim());
    }

    /** Version 3: key, position, created time, file, description, description time, altitude. */
    public void writePhotos(List photos) throws IOException {
        try (PrintWriter writer = open("photos.txt", 3)) {
            for (Object item : photos) {
                Photo photo = (Photo) item;
                // Key and path are URL-encoded and the description flattened so that no field adds
                // a comma; a null file is written as an empty path.
                writer.println(encode(photo.key) + "," + format(photo.geoPosition) + "," + photo.createdTime + ","
                        + encode(photo.file == null ? "" : photo.file.getPath()) + "," + plain(photo.description) + ","
                        + photo.modifiedTime + "," + photo.altitude);
            }
        }
    }

    /** Version 2: key, position, created time, text, text time. */
    public void writeNotes(List notes) throws IOException {
        try (PrintWriter writer = open("notes.txt", 2)) {
            for (Object item : notes) {
                Note note = (Note) item;
                writer.println(encode(note.key) + "," + format(note.geoPosition) + "," + note.createdTime + ","
                        + plain(note.text) + "," + note.modifiedTime);
            }
        }
    }

    /** Version 2, one file a track: name, id, point count, "<lat lng alt heading time>" lines, description, time. */
    public void writeTracks(List tracks) throws IOException {
        for (Object item : tracks) {
            Track track = (Track) item;
            // Each track gets its own file, closed before the next opens; an exception stops later
            // tracks but leaves earlier files written.
            try (PrintWriter writer = open("track-" + track.id + ".txt", 2)) {
                writer.println(encode(track.name));
                writer.println(track.id);
                writer.println(track.points.size());
                for (TrackPoint point : track.points) {
                    // Location already gives degrees, so track points skip format; time is
                    // Location's milliseconds.
                    writer.println("<" + point.getLatitude() + " " + point.getLongitude() + " " + point.getAltitude() + " "
                            + point.heading + " " + point.getTime() + ">");
                }
                writer.println(plain(track.description));
                writer.println(track.time);
            }
        }
    }

    private PrintWriter open(String name, int version) throws IOException {
        // FileOutputStream without append truncates any existing file; characters outside
        // ISO-8859-1 become question marks.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(directory, name)),
                StandardCharsets.ISO_8859_1));
        // The version is written here, before any item; the caller must close the writer.
        writer.println(version);
        return writer;
    }

    private static String format(GeoPoint point) {
        // Latitude and longitude are held in radians and printed in degrees, so pi/2 prints as
        // 90.0; altitude is printed unchanged.
        return Math.toDegrees(point.latitude) + " " + Math.toDegrees(point.longitude) + " " + point.altitude;
    }

    private static String encode(String text) {
        return UrlEncoder.encode(text == null ? "" : text);
    }

    /** Text the readers take as stored: on one line and without the separator. */
    private static String plain(String text) {
        // For example, a,b then a newline then c becomes a b c.
        return text == null ? "" : text.replace(',', ' ').replace('\n', ' ').replace('\r', ' ');
    }
}
