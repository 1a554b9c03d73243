// Stand-in for protobuf lite's extension descriptor: type info (j), repeated (o) and packed (p).
package F3;

public class Z0_2 {
  public final U_2 j;
  public final boolean repeated;
  public final boolean packed;

  public Z0_2(U_2 type, boolean repeated, boolean packed) {
    this.j = type;
    this.repeated = repeated;
    this.packed = packed;
  }

  public boolean o() {
    return repeated;
  }

  public boolean p() {
    return packed;
  }
}
