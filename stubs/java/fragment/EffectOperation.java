// Stand-in for androidx fragment's special-effects operation: the fragment whose animator runs.
package fragment;

public final class EffectOperation {
  public final Object fragment;

  public EffectOperation(Object fragment) {
    this.fragment = fragment;
  }

  @Override
  public String toString() {
    // Gives only the fragment; androidx's Operation.toString also lists the final state and
    // lifecycle impact.
    return "Operation {" + Integer.toHexString(System.identityHashCode(this)) + "} {fragment = " + fragment + "}";
  }
}
