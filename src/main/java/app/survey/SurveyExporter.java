/*
 * Writes survey geometry as tagged lines into an open writer, scaling site units to metres. The
 * caller must set writer before calling writeSection or writePoint. writeSection walks each
 * track's points and then the loose points, and sends each one through writePoint. escape and
 * writeTime are static helpers for text and times.
 */
package app.survey;

import android.content.Context;

import app.util.UrlEncoder;

import geometry.AlignResult;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import model.PointList;
import model.Timestamp;
import model.Track;
import model.TrackList;

/**
 * Writes survey files into a data folder (task.SurveyTask reads them back). Coordinates are
 * written in metres, as "<x y z>".
 */
public class SurveyExporter {
    /** Metres per site unit. */
    public final double units;
    public final File directory;
    public PrintWriter writer;

    public SurveyExporter(Context context, double units, File directory) {
        this.units = units;
        // A null directory falls back to the app's private files folder.
        this.directory = directory != null ? directory : context.getFilesDir();
    }

    /** The text URL-encoded, so it fits on one line. */
    public static String escape(String text) {
        return UrlEncoder.encode(text);
    }

    /** Milliseconds since 1970; nothing for no time. */
    public static void writeTime(PrintWriter writer, Timestamp time) {
        writer.write(time == null ? "" : String.valueOf(time.time));
    }

    /** "<name>", each track between "<track>" and "</track>", the loose points, then "</name>". */
    public void writeSection(String name, TrackList tracks, PointList points) throws IOException {
        writer.write("<" + name + ">\n");
        // Null tracks or null points are skipped, so a section can be just its opening and closing
        // tags.
        if (tracks != null) {
            for (Object track : tracks.tracks) {
                writer.write("<track>\n");
                // Elements are cast, so tracks must hold Track objects whose points are
                // AlignResult; anything else throws ClassCastException.
                for (Object point : ((Track) track).points) {
                    writePoint((AlignResult) point);
                }
                writer.write("</track>\n");
            }
        }
        if (points != null) {
            for (Object point : points) {
                writePoint((AlignResult) point);
            }
        }
        writer.write("</" + name + ">\n");
    }

    public void writePoint(AlignResult point) throws IOException {
        // Example: units 2 and point (1.5, 2, 0) write "<3.0 4.0 0.0>".
        writer.write("<" + point.x * units + " " + point.y * units + " " + point.z * units + ">\n");
    }
}
