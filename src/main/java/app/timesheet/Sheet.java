/*
 * Sheets form a tree: subgroups below, getParent above, and entries at each level.
 */
package app.timesheet;

import java.util.ArrayList;

/** A named group of time entries and subgroups. */
public interface Sheet {
    ArrayList getEntries();

    ArrayList getSubgroups();

    Sheet getParent();

    String getName();
}
