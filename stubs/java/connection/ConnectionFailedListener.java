// Stand-in for Play services' BaseGmsClient.BaseOnConnectionFailedListener.
package connection;

import common.ConnectionResult;

public interface ConnectionFailedListener {
  void onConnectionFailed(ConnectionResult result);
}
