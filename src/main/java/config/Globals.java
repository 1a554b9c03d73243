/*
 * Holds process-wide state in public static fields with no locking; each field is null until other
 * code sets it.
 */
package config;

import app.common.AppSettings;
import app.map.TextureEntry;
import app.project.Project;
import core.BaseModel;

/**
 * Process-wide objects: the settings, set when they are built, the model of the open project, the
 * project the map draws, and what is told when one of the map's tasks ends (the main screen).
 */
public final class Globals {
    public static AppSettings settings;
    public static BaseModel model;
    public static Project project;
    public static TextureEntry mapTasks;
}
