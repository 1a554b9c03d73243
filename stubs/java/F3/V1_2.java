// Stand-in for protobuf lite's field map of a field set.
package F3;

import java.util.LinkedHashMap;

public class V1_2 extends LinkedHashMap<Z0_2, Object> {
}
