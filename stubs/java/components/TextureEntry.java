// Stand-in for Firebase components' ComponentContainer: the instances a factory may ask for, by type.
package components;

public final class TextureEntry {
  private final Object[] instances;

  public TextureEntry(Object... instances) {
    this.instances = instances;
  }

  /** The first instance of type, or null. */
  public Object get(Class<?> type) {
    for (Object instance : instances) {
      if (type.isInstance(instance)) return instance;
    }
    return null;
  }
}
