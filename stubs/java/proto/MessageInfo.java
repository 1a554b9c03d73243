// Stand-in for protobuf's message info: the schema with its flags.
package proto;

public final class MessageInfo {
  public final Schema schema;

  public MessageInfo(int flags) {
    this.schema = new Schema(flags);
  }

  public static final class Schema {
    public final int flags;

    Schema(int flags) {
      this.flags = flags;
    }
  }
}
