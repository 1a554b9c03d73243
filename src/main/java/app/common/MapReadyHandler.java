package app.common;

/** Receives the map-ready callback that MapReadyStub carries. */
public interface MapReadyHandler {
}
