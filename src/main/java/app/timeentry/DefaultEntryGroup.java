/*
 * Final subclass of Project that adds no members of its own.
 */
package app.timeentry;

import app.project.Project;

public final class DefaultEntryGroup extends Project {
}
