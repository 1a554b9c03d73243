// Stand-in for Play services' BaseGmsClient.ConnectionProgressReportCallbacks.
package connection;

import common.ConnectionResult;

public interface ServiceBindingCallbacks {
  void onReportServiceBinding(ConnectionResult result);
}
