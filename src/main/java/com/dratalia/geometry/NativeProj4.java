/*
 * Finds which zone of a shapefile holds a latitude and longitude, and projects points with proj4j.
 * Initialize walks the .shp records and tests each polygon with contains. On a hit, zoneOf reads
 * that record's FIPSZONE from the .dbf beside the .shp. InitializeString builds the transform from
 * NAD83 geographic coordinates to the given definition, and Forward needs it. The two setups are
 * independent: Initialize only sets zoneID, and Forward throws until InitializeString has been
 * given a non-null definition. read and text are raw-byte helpers shared by both file parsers.
 */
package com.dratalia.geometry;

import android.util.Log;

import geometry.AlignResult;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A project's map projection, done by proj4j from NAD83 latitude and longitude in degrees. The
 * zone of a point comes from a zone shapefile: polygons in degrees (.shp) and, in the .dbf beside
 * it, each polygon's FIPSZONE number.
 */
public class NativeProj4 {
    /**
     * Built once when the class loads and shared by every instance; GEOGRAPHIC is the source
     * system of every transform.
     */
    static final CRSFactory FACTORY = new CRSFactory();
    static final CoordinateReferenceSystem GEOGRAPHIC =
            FACTORY.createFromParameters("NAD83", "+proj=longlat +ellps=GRS80 +datum=NAD83 +no_defs");

    /**
     * A failed Initialize leaves this unchanged, so it holds the last zone found.
     */
    public int zoneID;
    public CoordinateTransform transform;

    /** 1 with zoneID set when a zone of the shapefile holds the point; 0 when none does or the files can't be read. */
    public int Initialize(double latitude, double longitude, String shapePath) {
        try {
            ByteBuffer shapes = read(new File(shapePath), ByteOrder.BIG_ENDIAN);
            int record = 0;
            // Records follow the 100-byte file header. Each record has an 8-byte header: the
            // record number, then the content length in 16-bit words, both big-endian. The loop
            // stops when no full header is left.
            for (int at = 100; at + 8 <= shapes.limit(); record++) {
                /**
                 * The length counts 16-bit words, so it is doubled to get bytes: 64 words give 128
                 * bytes, and the next record starts at at + 136.
                 */
                int length = shapes.getInt(at + 4) * 2;
                /**
                 * Record content is little-endian, so the order is switched for the shape-type and
                 * polygon reads and switched back right after, for the next record header.
                 */
                shapes.order(ByteOrder.LITTLE_ENDIAN);
                /**
                 * Shape type 5 is Polygon; records of any other type are skipped without testing.
                 */
                boolean inside = shapes.getInt(at + 8) == 5 && contains(shapes, at + 8, longitude, latitude);
                shapes.order(ByteOrder.BIG_ENDIAN);
                if (inside) {
                    // The .dbf holds one row per shape in the same order, so the record index,
                    // which counts every record, picks the row.
                    zoneID = zoneOf(new File(shapePath.replaceAll("\\.shp$", ".dbf")), record);
                    return 1;
                }
                at += 8 + length;
            }
        } catch (IOException | RuntimeException failure) {
            Log.e("NativeProj4", "Can't read the zone shapefile " + shapePath, failure);
        }
        return 0;
    }

    /** Even-odd test of the point against all rings of the polygon whose content starts at at. */
    static boolean contains(ByteBuffer shape, int at, double x, double y) {
        // The part and point counts follow the 4-byte shape type and the 32-byte bounding box.
        int parts = shape.getInt(at + 36);
        int points = shape.getInt(at + 40);
        // Points start after the parts array, which holds one int per ring; each point is two
        // 8-byte doubles, x then y.
        int first = at + 44 + parts * 4;
        boolean inside = false;
        // inside is shared by all rings, so a hole ring inside an outer ring flips the result back
        // to outside.
        for (int part = 0; part < parts; part++) {
            int start = shape.getInt(at + 44 + part * 4);
            // A ring ends where the next one starts; the last ring ends at the total point count.
            int end = part + 1 < parts ? shape.getInt(at + 48 + part * 4) : points;
            // j trails i by one and starts at the ring's last point, so each edge j-i is visited
            // once.
            for (int i = start, j = end - 1; i < end; j = i++) {
                double xi = shape.getDouble(first + i * 16), yi = shape.getDouble(first + i * 16 + 8);
                double xj = shape.getDouble(first + j * 16), yj = shape.getDouble(first + j * 16 + 8);
                // Counts the crossings of a ray going right from the point: an edge counts when
                // its ends lie on opposite sides of y and it crosses that line to the right of x.
                // The straddle test also keeps yj - yi from being zero. Example: point (0.5, 0.5)
                // and edge (1,0)-(1,1): the ends straddle 0.5 and the crossing is at x 1, so
                // inside flips.
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** The FIPSZONE value of the given record of the .dbf table. */
    static int zoneOf(File table, int record) throws IOException {
        ByteBuffer dbf = read(table, ByteOrder.LITTLE_ENDIAN);
        // getShort is signed, so the mask reads the header and row lengths as unsigned values up
        // to 65535.
        int headerLength = dbf.getShort(8) & 0xffff;
        int recordLength = dbf.getShort(10) & 0xffff;
        // Each row begins with a one-byte deletion flag, so field data starts at offset 1.
        int offset = 1;
        // Field descriptors are 32 bytes each, start at byte 32 and end with a 0x0d byte; the
        // field width sits at byte 16 of each descriptor.
        for (int field = 32; dbf.get(field) != 0x0d; field += 32) {
            int width = dbf.get(field + 16) & 0xff;
            if (text(dbf, field, 11).equals("FIPSZONE")) {
                // Example: header 97, row length 20, record 2, and FIPSZONE after one 5-wide field
                // give the value at byte 97 + 40 + 6 = 143.
                return Integer.parseInt(text(dbf, headerLength + record * recordLength + offset, width));
            }
            offset += width;
        }
        throw new IOException("No FIPSZONE field in " + table);
    }

    static String text(ByteBuffer buffer, int at, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(at + i);
        }
        // Field names are NUL-padded and values may be space-padded, so both are removed before
        // comparing or parsing.
        return new String(bytes, StandardCharsets.US_ASCII).replace("\0", "").trim();
    }

    static ByteBuffer read(File file, ByteOrder order) throws IOException {
        // The whole file is read into memory; the byte order given applies to multi-byte reads
        // until it is changed.
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(order);
    }

    /** Sets the projection from a proj.4 definition; null leaves none. */
    public void InitializeString(String definition) {
        // Each call replaces the transform; from then on Forward maps NAD83 longitude and latitude
        // into the given system.
        transform = definition == null ? null
                : new CoordinateTransformFactory().createTransform(GEOGRAPHIC, FACTORY.createFromParameters("zone", definition));
    }

    /** The projected point of latitude and longitude in degrees, z 0. */
    public AlignResult Forward(double latitude, double longitude) {
        if (transform == null) {
            throw new IllegalStateException("No projection set");
        }
        // ProjCoordinate takes x before y, so longitude goes first.
        ProjCoordinate out = transform.transform(new ProjCoordinate(longitude, latitude), new ProjCoordinate());
        return new AlignResult(out.x, out.y, 0);
    }
}
