// Stand-in for protobuf lite's freezable values: L() makes them immutable.
package F3;

public interface p1_2 {
  void L();
}
