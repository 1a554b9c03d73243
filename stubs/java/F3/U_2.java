// Stand-in for protobuf lite's extension type info: n is the field number written.
package F3;

public class U_2 {
  public final int n;

  public U_2(int number) {
    this.n = number;
  }
}
