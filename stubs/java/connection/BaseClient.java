// Stand-in for Play services' BaseGmsClient: asks its service once bound, reports a failed binding.
package connection;

import java.util.Collections;
import java.util.Set;

public abstract class BaseClient {
  public ConnectionFailedListener failedListener;

  public Set<String> getScopes() {
    return Collections.emptySet();
  }

  /** Fetches the remote service for the given scopes (the concrete client's call). */
  public abstract void getRemoteService(Object accountAccessor, Set<String> scopes);
}
