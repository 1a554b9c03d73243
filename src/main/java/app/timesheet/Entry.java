/*
 * A read-only view of one timed entry; getParent links it to the Sheet that contains it.
 */
package app.timesheet;

import java.util.Calendar;

/** One time entry of a sheet. */
public interface Entry {
    String getName();

    String getLabel();

    String getDescription();

    String getCode();

    String getNotes();

    int getSequence();

    Calendar getDate();

    long getTimestamp();

    Sheet getParent();
}
