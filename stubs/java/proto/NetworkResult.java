// Stand-in for a finished result waiting to be handed to its listener.
package proto;

public interface NetworkResult {
  void dispatch();
}
