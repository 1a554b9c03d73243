// Stand-in for the Kotlin runtime's null checks.
package runtime;

public final class Checks {
  public static void checkNotNull(Object value, String name) {
    if (value == null) throw new NullPointerException(name + " must not be null");
  }
}
