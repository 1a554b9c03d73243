// Stand-in for protobuf lite's FieldSet: values by descriptor (d), has (g), set (n), add repeated (a).
package F3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class m1_2 implements p1_2 {
  public final Map<Z0_2, Object> d = new V1_2();
  public boolean immutable;

  public boolean g(Z0_2 field) {
    return d.containsKey(field);
  }

  public void n(Z0_2 field, Object value) {
    checkMutable();
    // Stores the value without the type check against the descriptor that protobuf's FieldSet
    // makes.
    d.put(field, value);
  }

  @SuppressWarnings("unchecked")
  public void a(Z0_2 field, Object value) {
    checkMutable();
    if (!field.o()) throw new IllegalArgumentException("addRepeatedField() can only be called on repeated fields.");
    ((List<Object>) d.computeIfAbsent(field, f -> new ArrayList<>())).add(value);
  }

  @Override
  public void L() {
    immutable = true;
  }

  private void checkMutable() {
    if (immutable) throw new UnsupportedOperationException("field set is immutable");
  }
}
