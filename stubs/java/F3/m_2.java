// Stand-in for protobuf lite's coded reader/writer: a queue of (field number, message) entries.
package F3;

import java.util.ArrayDeque;

public class m_2 {
  public final ArrayDeque<Object[]> entries = new ArrayDeque<>();

  /** Writes message as field number. */
  public void n(int number, N1_2 message, l1_2 registry) {
    // Queues the message object itself and ignores registry, where protobuf writes encoded bytes.
    entries.add(new Object[] {number, message});
  }

  /** Reads the next message entry into target. */
  public void r(N1_2 target, l1_2 registry) {
    Object[] entry = entries.poll();
    if (entry == null) throw new IllegalStateException("no message left to read");
    target.mergeFrom((N1_2) entry[1]);
  }
}
