// Stand-in for the bundled event-transport library: what the event store is created from (its schema).
package app.creation;

import persistence.SchemaManager;

public final class CreationContext {
    public final SchemaManager schema;

    public CreationContext(SchemaManager schema) {
        this.schema = schema;
    }
}
