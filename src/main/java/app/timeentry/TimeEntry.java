/*
 * Read-only time entry that stores the fields given to its constructor. The constructor's
 * timestamp argument only sets the calendar date, while the separate trackedTime argument is what
 * getTimestamp returns. Label and parent are always null.
 */
package app.timeentry;

import app.timesheet.Entry;
import app.timesheet.Sheet;

import java.util.Calendar;

public final class TimeEntry implements Entry {
	public final int sequence;
	public final String name;
	public final String notes;
	public final Calendar date;
	public final long timestamp;
	public final String code;
	public final String description;
	public TimeEntry(int sequence, long timestamp, long trackedTime, String projectName, String projectNotes, String projectCode, String projectDescription) {
		this.sequence = sequence;
		this.name = projectName;
		this.notes = projectNotes;
		this.code = projectCode;
		// The date uses the default time zone and locale. A timestamp of 0 gives the epoch
		// instant, shown in local time.
		this.date = Calendar.getInstance();
		this.date.setTimeInMillis(timestamp);
		this.timestamp = trackedTime;
		this.description = projectDescription;
	}

	@Override
	public String getName() {
		return this.name;
	}
	@Override
	public String getLabel() {
		return null;
	}
	@Override
	public String getDescription() {
		return this.description;
	}
	@Override
	public String getCode() {
		return this.code;
	}
	@Override
	public String getNotes() {
		return this.notes;
	}
	@Override
	public int getSequence() {
		return this.sequence;
	}
	@Override
	public Calendar getDate() {
		return this.date;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public Sheet getParent() {
		return null;
	}
}
