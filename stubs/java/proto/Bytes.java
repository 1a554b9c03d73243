// Stand-in for protobuf's literal ByteString: an immutable copy of some bytes.
package proto;

public final class Bytes implements ByteSource {
  private final byte[] bytes;

  public Bytes(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  @Override
  public int size() {
    return bytes.length;
  }

  @Override
  public byte byteAt(int index) {
    return bytes[index];
  }
}
