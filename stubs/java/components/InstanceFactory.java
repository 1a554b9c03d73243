// Stand-in for Firebase components' ComponentFactory: makes an instance from the container.
package components;

public interface InstanceFactory {
  Object create(TextureEntry container);
}
