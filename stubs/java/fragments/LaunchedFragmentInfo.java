// Stand-in for androidx fragment's record of a launch for result: the fragment (who) and its request code.
package fragments;

public final class LaunchedFragmentInfo {
  public final String who;
  public final int requestCode;

  public LaunchedFragmentInfo(String who, int requestCode) {
    this.who = who;
    this.requestCode = requestCode;
  }
}
