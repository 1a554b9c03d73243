// Stand-in for Play services' ConnectionResult: 0 is success.
package common;

public final class ConnectionResult {
  public final int statusCode;

  public ConnectionResult(int statusCode) {
    this.statusCode = statusCode;
  }
}
