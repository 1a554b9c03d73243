// Stand-in for protobuf lite's ExtensionRegistryLite as handed to reads and writes.
package F3;

public class l1_2 {
}
