// Stand-in for protobuf lite's LazyField: a message read from its input on first access (d).
package F3;

public class O1_2 {
  private final N1_2 message;
  private final m_2 input;
  private final l1_2 registry;
  private boolean read;

  public O1_2(N1_2 emptyMessage, m_2 input, l1_2 registry) {
    this.message = emptyMessage;
    this.input = input;
    this.registry = registry;
  }

  public synchronized N1_2 d() {
    if (!read) {
      input.r(message, registry);
      read = true;
    }
    return message;
  }
}
