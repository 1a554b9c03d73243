package app.deferred;

/** A position report for TrackingSession.sendPosition; the deferred manager doesn't send these. */
public final class PositionUpload {
}
