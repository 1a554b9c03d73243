/*
 * Base for service models that keep their raw JSON and require a log tag from each subtype.
 */
package model;

import org.json.JSONObject;

/** A model kept as the JSON object the service sent. */
public abstract class JsonModel {
    public final JSONObject json;
    public ParentCompany parentCompany;

    protected JsonModel(JSONObject json) {
        this.json = json;
    }

    /** Log tag of the model. */
    public abstract String getTag();
}
