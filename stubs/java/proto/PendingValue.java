// Stand-in for Firebase components' deferred value: set once, then the waiters are told.
package proto;

import java.util.LinkedList;

public final class PendingValue {
  public volatile Object value;
  /** observers.Listener entries waiting for value. */
  public final LinkedList<Object> waiters = new LinkedList<>();
}
