// Stand-in for protobuf lite's extension builder: add to (p) or set (h) a field, make the fields immutable (j).
package F3;

public interface S1_2 {
  S1_2 p(Z0_2 field, Object value);

  S1_2 h(Z0_2 field, Object value);

  void j();
}
