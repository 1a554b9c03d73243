// Stand-in for protobuf lite's ObjectIntPair: an extension registry key.
package F3;

public final class i1_2 {
  public final Object object;
  public final int number;

  public i1_2(Object object, int number) {
    this.object = object;
    this.number = number;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof i1_2 && ((i1_2) other).object == object && ((i1_2) other).number == number;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(object) * 65535 + number;
  }
}
