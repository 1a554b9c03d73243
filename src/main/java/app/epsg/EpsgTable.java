/*
 * Reads coordinate-system data. loadZones parses the zone-list resource into ProjZone objects, and
 * an instance looks up one row's values by header name through columnIndex and value. parseNumber
 * and toMeters turn those text values into numbers and convert lengths by EPSG unit code.
 */
package app.epsg;

import android.content.Context;

import app.model.ProjZone;

import com.dratalia.smartdirt.R;

import java.util.ArrayList;

/**
 * The coordinate-system table (kind 20, the only one): columns holds the header of res/raw/coordsys
 * and row the values of one system (both String[]).
 */
public class EpsgTable {
    /**
     * Both fields must hold a String[] before columnIndex or value is called, or the casts throw.
     */
    public Object columns;
    public Object row;

    public EpsgTable(int kind, boolean complete) {
    }

    /** The zones of the zone list: "zone,metric code,feet code" items of R.array.coordsys_zones. */
    public static ArrayList loadZones(Context context) {
        ArrayList zones = new ArrayList();
        for (String item : context.getResources().getStringArray(R.array.coordsys_zones)) {
            String[] codes = item.split(",");
            // Each item needs three comma-separated integers, and spaces around them are trimmed.
            // A missing part throws ArrayIndexOutOfBoundsException, and a non-number throws
            // NumberFormatException.
            zones.add(new ProjZone(Integer.parseInt(codes[0].trim()), Integer.parseInt(codes[1].trim()),
                    Integer.parseInt(codes[2].trim())));
        }
        return zones;
    }

    /** Index of the named column, -1 when the header has none. */
    public int columnIndex(String name) {
        String[] names = (String[]) columns;
        for (int i = 0; i < names.length; i++) {
            // Case is ignored, and the first match wins when names repeat.
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The row's value in the named column; "" when the column is missing or the row too short. */
    public String value(String name) {
        int index = columnIndex(name);
        String[] values = (String[]) row;
        // A row shorter than the header yields "" for its trailing columns instead of throwing.
        return index < 0 || index >= values.length ? "" : values[index];
    }

    /** A parameter value; an empty one is 0. */
    public static double parseNumber(String text) {
        // Null and blank text give 0. Other text is trimmed and parsed, so a non-number throws
        // NumberFormatException.
        return text == null || text.trim().isEmpty() ? 0.0 : Double.parseDouble(text.trim());
    }

    /** A length in the EPSG unit uomCode as metres: 9002 foot, 9003 US survey foot; others are kept. */
    public static double toMeters(double value, String uomCode) {
        // Codes are matched after trimming. For example, 10 feet give 3.048 m, and 10 US survey
        // feet give 12000/3937, about 3.048006 m.
        switch (uomCode.trim()) {
            case "9002":
                return value * 0.3048;
            case "9003":
                return value * 1200.0 / 3937.0;
            default:
                return value;
        }
    }
}
