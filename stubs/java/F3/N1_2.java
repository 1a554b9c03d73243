// Stand-in for protobuf lite's MessageLite.
package F3;

public interface N1_2 {
  /** Copies the fields set in other into this message. */
  void mergeFrom(N1_2 other);
}
