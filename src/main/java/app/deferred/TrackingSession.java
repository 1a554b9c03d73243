/*
 * Session contract for tracking: upload track files and other files into a project, send position
 * updates, register TrackingListener callbacks, and manage the link through connect, disconnect,
 * flush, a secondary host setting and a connected check.
 */
package app.deferred;

import java.io.File;
import java.io.IOException;

import app.project.Project;
import session.Session;

public interface TrackingSession extends Session {

    public void uploadTrack(File file, Project project, String name) throws IOException;
    public void uploadFile(File file, Project project, String path, String destName) throws IOException;

    public void sendPosition(PositionUpload positionUpload);

    // TrackingX listener support
    public void addListener(TrackingListener listener);

    public void removeListener(TrackingListener listener);

    public boolean isConnected();

    public void setSecondaryHost(String host);

    public void flush();

    public void disconnect();

    public void connect();
}
