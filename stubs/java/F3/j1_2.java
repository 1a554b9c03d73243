// Stand-in for protobuf lite's ExtensionRegistryLite: extensions by (containing type, number) in d.
package F3;

import java.util.HashMap;
import java.util.Map;

public class j1_2 extends l1_2 {
  public final Map<i1_2, Z0_2> d = new HashMap<>();
}
