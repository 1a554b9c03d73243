// Stand-in for protobuf's Message.Builder.
package proto;

public interface MessageBuilder {
}
