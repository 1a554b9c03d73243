package config;

import app.common.AppSettings;
import app.project.Project;
import core.BaseModel;

/**
 * Process-wide objects: the settings, set when they are built, the model of the open project, and
 * the project the map draws.
 */
public final class Globals {
    public static AppSettings settings;
    public static BaseModel model;
    public static Project project;
}
