// Stand-in for the bundled event-transport library's provider of one ready-made instance.
package inject;

public final class InstanceProvider {
    public final Object instance;

    public InstanceProvider(Object instance) {
        this.instance = instance;
    }
}
