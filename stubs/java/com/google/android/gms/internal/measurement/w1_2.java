// Stand-in for the bundled library's shared string helpers: concatenation and enum-name lookups.
package com.google.android.gms.internal.measurement;

public final class w1_2 {
    /** Deferred job states 1 to 7, as stored in the jobs table. */
    private static final String[] STATUS = {"Unknown", "Waiting", "Sending", "Sent", "Paused", "Deleted", "Failed"};
    /** File sort modes 0 to 3, as the file list saves them. */
    private static final String[] SORT = {"Name", "NameDescending", "Date", "DateDescending"};

    public static String n(String prefix, String value) {
        return prefix + value;
    }

    public static String g(String prefix, int value) {
        return prefix + value;
    }

    public static String r(int status) {
        return STATUS[status - 1];
    }

    public static String q(int sort) {
        return SORT[sort];
    }

    /** The sort mode saved under this name; an unknown name gives mode 3. */
    public static int s(String name) {
        for (int i = 0; i < SORT.length; i++) {
            if (SORT[i].equals(name)) {
                return i;
            }
        }
        return 3;
    }
}
