/*
 * Pairs a JSON model with a class whose name serves as its tag.
 */
package model;

import org.json.JSONObject;

/** A JSON model of the given model type (e.g. Company). */
public class TypedModel extends JsonModel {
    public final Class type;

    public TypedModel(JSONObject json, Class type) {
        super(json);
        this.type = type;
    }

    @Override
    public String getTag() {
        // This is the fully qualified name, for example model.Vehicle for Vehicle.class.
        return type.getName();
    }
}
