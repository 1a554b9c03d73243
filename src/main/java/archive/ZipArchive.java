/*
 * Reads a project archive into a Project, one piece at a time. The caller passes each entry in
 * turn. readInfo loads Info.txt; readInto resets the project and copies out the .csv files.
 * readBenchmarks and readRecovery then append to the lists that readInto just cleared, so calling
 * them before readInto loses their points. Each step reports through progressListener when one is
 * set. The two binary reads stop early once cancelled is set from another thread.
 */
package archive;

import app.project.Project;
import geometry.AlignResult;

import progress.ProgressListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A project archive. Info.txt holds the project's properties (key=value lines). Benchmarks.bin and
 * Recover.bin are DataOutput streams: a count, then per benchmark its name (UTF) and x, y, z
 * doubles, per recovered point x, y, z doubles. Each .csv entry is a dataset of the project.
 */
public class ZipArchive {
    public final ZipFile zipFile;
    public final Properties info = new Properties();
    public ProgressListener progressListener;
    /**
     * volatile, so the read loops see a cancel set on another thread without locking.
     */
    public volatile boolean cancelled;
    /** The file names of the .csv entries, once readInto has written them. */
    public final ArrayList<String> datasets = new ArrayList<>();

    public ZipArchive(File file) throws IOException {
        zipFile = new ZipFile(file);
    }

    /** Reads Info.txt; an archive without it is not a project. */
    public void readInfo(ZipEntry entry) throws IOException {
        if (entry == null) {
            throw new IOException(zipFile.getName() + " has no Info.txt");
        }
        report("Reading project information");
        try (InputStream in = zipFile.getInputStream(entry)) {
            // A UTF-8 Reader is used because Properties.load on a raw stream would decode the text
            // as ISO-8859-1.
            info.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts the project afresh from this archive: drops the benchmarks and recovered points of an
     * earlier one, and writes each .csv entry into the storage folder, where its dataset is read.
     */
    public void readInto(Project project) throws IOException {
        project.benchmarks.clear();
        project.recovered.clear();
        report("Reading datasets");
        project.storageDir.mkdirs();
        for (ZipEntry entry : Collections.list(zipFile.entries())) {
            // Only the last path segment is kept, so folders in the archive are flattened:
            // "a/b/x.csv" is written as x.csv.
            String name = new File(entry.getName()).getName();
            // The suffix test is case-sensitive, so ".CSV" entries are not copied.
            if (!entry.isDirectory() && name.endsWith(".csv")) {
                try (InputStream in = zipFile.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a new import overwrite files already there. Two
                    // entries with the same base name leave the later one on disk and the name
                    // twice in datasets.
                    Files.copy(in, new File(project.storageDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                datasets.add(name);
            }
        }
    }

    public void readBenchmarks(ZipEntry entry, Project project) throws IOException {
        report("Reading benchmarks");
        try (DataInputStream in = open(entry)) {
            // A count of zero or less reads nothing. A stream shorter than its count ends in
            // EOFException.
            for (int count = in.readInt(); count > 0 && !cancelled; count--) {
                String name = in.readUTF();
                // Java evaluates arguments left to right, so the three doubles land in x, y and z
                // in stream order.
                AlignResult benchmark = new AlignResult(in.readDouble(), in.readDouble(), in.readDouble());
                benchmark.name = name;
                project.benchmarks.add(benchmark);
            }
        }
    }

    public void readRecovery(ZipEntry entry, Project project) throws IOException {
        report("Reading recovered points");
        ArrayList<AlignResult> points = project.recovered;
        try (DataInputStream in = open(entry)) {
            for (int count = in.readInt(); count > 0 && !cancelled; count--) {
                points.add(new AlignResult(in.readDouble(), in.readDouble(), in.readDouble()));
            }
        }
    }

    private DataInputStream open(ZipEntry entry) throws IOException {
        // Buffered because DataInputStream reads the zip stream a few bytes at a time.
        return new DataInputStream(new BufferedInputStream(zipFile.getInputStream(entry)));
    }

    private void report(String message) {
        if (progressListener != null) {
            progressListener.reportProgress(message);
        }
    }
}
