// Stand-in for protobuf's FieldAccessorTable.FieldAccessor: a field read from a message.
package proto;

public interface FieldAccessor {
  Object readField(LiteMessage message);

  boolean hasField(LiteMessage message);

  MessageBuilder newBuilder();
}
