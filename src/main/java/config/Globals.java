package config;

import app.common.AppSettings;
import core.BaseModel;

/** Process-wide objects: the settings, set when they are built, and the model of the open project. */
public final class Globals {
    public static AppSettings settings;
    public static BaseModel model;
}
