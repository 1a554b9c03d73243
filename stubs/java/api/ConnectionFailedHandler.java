// Stand-in for Play services' GoogleApiClient.OnConnectionFailedListener.
package api;

import common.ConnectionResult;

public interface ConnectionFailedHandler {
  void onConnectionFailed(ConnectionResult result);
}
