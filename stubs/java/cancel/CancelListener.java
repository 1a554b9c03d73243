// Stand-in for the platform/androidx cancellation signal listener.
package cancel;

public interface CancelListener {
  void onCancel();
}
