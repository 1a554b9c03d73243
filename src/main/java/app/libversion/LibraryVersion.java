/*
 * Immutable pair of a library name and a version string. The constructor rejects only a null
 * version. Equality compares both fields by value, and hashCode mixes both so that equal instances
 * hash alike.
 */
package app.libversion;

import app.util.UrlBuilder;

/** Data type containing information about an Android library's version. */
public final class LibraryVersion {

  public final String libraryName;

  public final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      if (libraryName.equals(that.libraryName) && version.equals(that.version)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The name hash is XORed with a constant and multiplied by the prime 1000003 before the
    // version hash is XORed in, so swapping the two strings usually changes the result.
    return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
  }

  @Override
  public final String toString() {
    return UrlBuilder.appendAndBuild(
        new StringBuilder("LibraryVersion{libraryName=").append(libraryName).append(", version="),
        version,
        "}");
  }
}
