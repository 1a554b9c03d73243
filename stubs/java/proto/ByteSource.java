// Stand-in for protobuf's ByteString byte access.
package proto;

public interface ByteSource {
  int size();

  byte byteAt(int index);
}
