// Stand-in for protobuf lite's byte string access: size and byte at index (l).
package F3;

public interface f2 {
  int size();

  byte l(int index);
}
