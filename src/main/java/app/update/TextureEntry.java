/*
 * Carries one customer's projects and cost codes. Both lists start empty rather than null, and
 * customerId stays 0 until it is set.
 */
package app.update;

import java.util.ArrayList;

import app.project.CostCodeEntry;
import app.record.ProjectRecord;

/** A projects update from the server: the customer's projects and cost codes. */
public final class TextureEntry extends UpdateResult {
    public int customerId;
    public ArrayList<ProjectRecord> projects = new ArrayList<>();
    public ArrayList<CostCodeEntry> costCodes = new ArrayList<>();
}
