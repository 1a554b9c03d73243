// Stand-in for androidx activity's ActivityResultCallback.
package result;

public interface ActivityResultCallback {
  void onActivityResult(Object result);
}
