// Stand-in for a bundled library's preconditions.
package T1;

public final class v_2 {
  public static <T> T g(T reference) {
    if (reference == null) throw new NullPointerException();
    return reference;
  }
}
