// Stand-in for protobuf's map-field accessor: a map field through its descriptor.
package proto;

public interface MapFieldAccessor {
  void setField(FieldDescriptor field, Object value);

  void addRepeatedField(FieldDescriptor field, Object value);

  Object getFieldValue(FieldDescriptor field);

  boolean hasFieldValue(FieldDescriptor field);

  MessageBuilder newBuilderForField(FieldDescriptor field);
}
