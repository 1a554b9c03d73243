/*
 * Checks that TimeEntry and EntryGroup answer through the Entry and Sheet interfaces. The
 * constructor's second argument is the date in milliseconds, and its third is what getTimestamp
 * returns. The group keeps the lists it is given, so entries and subgroups added later show
 * through getEntries and getSubgroups.
 */
package app.timeentry;

import static org.junit.Assert.*;

import app.timesheet.Entry;
import app.timesheet.Sheet;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeEntryTest {
    @Test public void entriesAndGroupAnswerAsSheet() {
        Entry e = new TimeEntry(2, 1_700_000_000_000L, 5400_000L, "Site A", "notes", "C7", "grading");
        assertEquals(5400_000L, e.getTimestamp());
        assertEquals(1_700_000_000_000L, e.getDate().getTimeInMillis());
        assertEquals("Site A|notes|C7|grading|2", e.getName() + "|" + e.getNotes() + "|" + e.getCode() + "|" + e.getDescription() + "|" + e.getSequence());
        ArrayList entries = new ArrayList();
        entries.add(e);
        ArrayList groups = new ArrayList();
        Sheet s = new EntryGroup("Week 1", entries, groups);
        entries.add(new TimeEntry(3, 0L, 60_000L, "Site B", null, null, null));
        groups.add(new EntryGroup("Day 1", new ArrayList(), new ArrayList()));
        assertEquals("Week 1", s.getName());
        assertEquals(2, s.getEntries().size());
        assertEquals("Day 1", ((Sheet) s.getSubgroups().get(0)).getName());
        assertNull(s.getParent());
    }
}
