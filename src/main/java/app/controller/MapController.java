package app.controller;

/** The screen that shows the project map (an Activity). */
public interface MapController {
}
