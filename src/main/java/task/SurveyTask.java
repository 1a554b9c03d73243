/*
 * A background task that reads the site's saved survey files into its public fields for the caller
 * to pick up afterwards. doInBackground reads the tracks file first and the benchmark file second.
 * readTracks builds one TexturePool and one loose-point list for each section, and put routes them
 * to that section's fields. readBenchmarks builds a SensorSet for each benchmark. trackGroup and
 * pointsFor then look results up by section name, and site coordinates are divided by
 * project.units as they are read.
 */
package task;

import alignment.Alignment;

import android.util.Log;

import app.map.BaseTask;

import com.dratalia.smartdirt.SmartDirtActivity;

import geometry.AlignResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import model.SensorSet;
import model.TexturePool;
import model.Timestamp;
import model.Track;

/**
 * Loads SurveyTrack-Tracks.txt (per island section: tracks and loose points) and
 * SurveyTrack-Benchmarks.txt from the site's data folder, as SurveyTracker.saveTracks writes them.
 */
public class SurveyTask extends BaseTask {
    /**
     * Each stays null until a section of that name has been read; each section supplies one track
     * pool and one point list.
     */
    public TexturePool fixedTracks, floatTracks, autonomousTracks, dgpsTracks;
    public Collection fixedPoints, floatPoints, autonomousPoints, dgpsPoints;
    /** The benchmarks read; null without a benchmark file. */
    public ArrayList sensorSets;
    public SmartDirtActivity activity;
    public Alignment project;
    /** Set once a file was read. */
    public boolean hasData;

    public SurveyTask(int id) {
        super(id);
    }

    /** The tracks of the section ("Fixed", "Float", "Autonomous", "DGPS"), or null. */
    public TexturePool trackGroup(String section) {
        // Returns null both for unknown names and for sections that the file did not contain.
        switch (section) {
            case "Fixed": return fixedTracks;
            case "Float": return floatTracks;
            case "Autonomous": return autonomousTracks;
            case "DGPS": return dgpsTracks;
            default: return null;
        }
    }

    /** The loose points of the section, or null. */
    public Collection pointsFor(String section) {
        switch (section) {
            case "Fixed": return fixedPoints;
            case "Float": return floatPoints;
            case "Autonomous": return autonomousPoints;
            case "DGPS": return dgpsPoints;
            default: return null;
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        File folder = project.dataFolder();
        // Tracks are read first, so an exception there skips the benchmark file.
        try {
            readTracks(new File(folder, "SurveyTrack-Tracks.txt"));
            readBenchmarks(new File(folder, "SurveyTrack-Benchmarks.txt"));
        } catch (IOException | RuntimeException e) {
            // The failure is kept in the inherited error field rather than thrown, and fields
            // filled before it keep their values.
            error = e;
            Log.e("task.SurveyTask", "Error loading survey", e);
        }
        // Results are left in the fields, not in the return value.
        return null;
    }

    private void readTracks(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // The first line is a header and is skipped.
            reader.readLine();
            String line, section = null;
            TexturePool tracks = null;
            ArrayList points = null;
            Track track = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (section == null) {
                    // Any line read while no section is open is taken as an opening tag; for
                    // example, <Fixed> opens Fixed.
                    section = line.substring(1, line.length() - 1);
                    tracks = new TexturePool();
                    points = new ArrayList();
                } else if (line.equals("</" + section + ">")) {
                    // The pool and points reach the fields only at the closing tag, so a section
                    // that is never closed is not stored.
                    put(section, tracks, points);
                    section = null;
                } else if (line.equals("<track>")) {
                    track = new Track();
                } else if (line.equals("</track>")) {
                    track.recalculate();
                    tracks.tracks.add(track);
                    track = null;
                } else {
                    // Point lines have the form <x y z> with single spaces. For example, <10 20 4>
                    // with units 2 gives 5, 10 and 2.
                    String[] values = line.substring(1, line.length() - 1).split(" ");
                    // Points inside a track go to that track, and others go to the section's loose
                    // points.
                    AlignResult point = new AlignResult(Double.parseDouble(values[0]) / project.units,
                            Double.parseDouble(values[1]) / project.units, Double.parseDouble(values[2]) / project.units);
                    (track != null ? track.points : points).add(point);
                }
            }
        }
        // This is set even when the file held no sections.
        hasData = true;
    }

    private void put(String section, TexturePool tracks, ArrayList points) {
        switch (section) {
            // A section read twice replaces the earlier one, and unknown section names are
            // dropped.
            case "Fixed": fixedTracks = tracks; fixedPoints = points; break;
            case "Float": floatTracks = tracks; floatPoints = points; break;
            case "Autonomous": autonomousTracks = tracks; autonomousPoints = points; break;
            case "DGPS": dgpsTracks = tracks; dgpsPoints = points; break;
            default: break;
        }
    }

    /**
     * Each benchmark: its name and time lines, then an optional "<LLA>" with "<latitude longitude altitude>"
     * and an optional "<XYZ>" with its site coordinates "<x y z>" in metres.
     */
    private void readBenchmarks(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        // The list is created before reading, so a file with no benchmarks gives an empty list
        // rather than null.
        sensorSets = new ArrayList();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            reader.readLine();
            String line;
            SensorSet sensorSet = null;
            while ((line = reader.readLine()) != null) {
                // Tag lines are compared untrimmed here, unlike in readTracks, so an indented tag
                // matches nothing.
                if (line.equals("<benchmark>")) {
                    sensorSet = new SensorSet();
                    // URLDecoder turns %xx escapes and plus signs back into characters.
                    sensorSet.name = URLDecoder.decode(reader.readLine(), StandardCharsets.UTF_8);
                    String time = reader.readLine().trim();
                    // A blank time line gives no Timestamp.
                    sensorSet.time = time.isEmpty() ? null : new Timestamp(Long.parseLong(time));
                } else if (line.equals("<LLA>") || line.equals("<XYZ>")) {
                    // The brackets are stripped and the values are split on single spaces.
                    String[] values = reader.readLine().trim().replace("<", "").replace(">", "").split(" ");
                    double x = Double.parseDouble(values[0]), y = Double.parseDouble(values[1]), z = Double.parseDouble(values[2]);
                    if (line.equals("<XYZ>")) {
                        // Only site coordinates are divided by units; LLA values are stored as
                        // read.
                        sensorSet.local = new AlignResult(x / project.units, y / project.units, z / project.units);
                    } else {
                        sensorSet.position.set(x, y, z);
                        sensorSet.hasPosition = true;
                    }
                } else if (line.equals("</benchmark>")) {
                    // A benchmark is added to the list only at its closing tag, marked valid and
                    // complete.
                    sensorSet.valid = true;
                    sensorSet.complete = true;
                    sensorSets.add(sensorSet);
                }
            }
        }
        hasData = true;
    }
}
