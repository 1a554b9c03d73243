// Stand-in for Firebase components' Component: its factory.
package components;

public final class ComponentSpec {
  public final InstanceFactory factory;

  public ComponentSpec(InstanceFactory factory) {
    this.factory = factory;
  }
}
