// Stand-in for protobuf lite's extendable message: its extension fields.
package F3;

public class S0_2 implements N1_2 {
  public final m1_2 fields = new m1_2();

  @Override
  public void mergeFrom(N1_2 other) {
    // putAll replaces each field with the one from other, unlike protobuf merging, which appends
    // repeated fields.
    fields.d.putAll(((S0_2) other).fields.d);
  }
}
