/*
 * Named sheet that stores its entry and subgroup lists as given and has no parent. The getters
 * return those same list objects, so changes made through them alter the group.
 */
package app.timeentry;

import app.timesheet.Sheet;

import java.util.ArrayList;

public final class EntryGroup implements Sheet {
    public final ArrayList entries;
    public final ArrayList subgroups;
    public final String name;

    public EntryGroup(String name, ArrayList entries, ArrayList subgroups) {
        this.name = name;
        this.entries = entries;
        this.subgroups = subgroups;
    }
    @Override
    public ArrayList getEntries() {
        return entries;
    }
    @Override
    public ArrayList getSubgroups() {
        return subgroups;
    }
    @Override
    public Sheet getParent() {
        // Always null, so every group acts as a root sheet.
        return null;
    }
    @Override
    public String getName() {
        return name;
    }

}
