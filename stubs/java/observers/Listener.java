// Stand-in for Firebase components' deferred handler: told once the value is ready.
package observers;

public interface Listener {
  void notifyReady();
}
