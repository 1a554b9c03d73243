package app.deferred;

/** A position report for TrackingSession.sendJob; the deferred manager doesn't send these. */
public final class PositionUpload {
}
