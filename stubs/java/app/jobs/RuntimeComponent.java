// Stand-in for the bundled event-transport library's injection component: hands out the one runtime.
package app.jobs;

import inject.Supplier;

public final class RuntimeComponent {
    public final Supplier runtimeProvider;

    public RuntimeComponent(Supplier runtimeProvider) {
        this.runtimeProvider = runtimeProvider;
    }
}
