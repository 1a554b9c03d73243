// Stand-in for protobuf lite's extension schema: write (c) and read (i) a message extension, look one up (m), its kind (o).
package F3;

public interface q1_2 {
  void c(m_2 output, l1_2 registry, Z0_2 field);

  void i(m_2 input, l1_2 registry, Z0_2 field);

  void m(j1_2 registry, S0_2 containingType, int fieldNumber);

  int o(Z0_2 field);
}
