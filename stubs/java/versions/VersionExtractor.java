// Stand-in for Firebase's LibraryVersionComponent.VersionExtractor: which value of the app context it reads
// (11 target SDK, 12 min SDK, 13 device type, other installer), read in TaskCallback.create.
package versions;

public final class VersionExtractor {
  public final int kind;

  public VersionExtractor(int kind) {
    this.kind = kind;
  }
}
