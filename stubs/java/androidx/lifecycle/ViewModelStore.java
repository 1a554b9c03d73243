// Stand-in for androidx lifecycle's ViewModelStore: view models by key.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
  private final Map<String, ViewModel> map = new HashMap<>();

  public ViewModel get(String key) {
    return map.get(key);
  }

  public void put(String key, ViewModel model) {
    // A replaced model is dropped without being cleared, unlike androidx's store, which clears the
    // old model.
    map.put(key, model);
  }
}
