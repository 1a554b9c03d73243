// Stand-in for protobuf's FieldDescriptor.
package proto;

public class FieldDescriptor {
}
