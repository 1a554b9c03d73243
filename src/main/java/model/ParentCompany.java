/*
 * A RemoteItem built only from a JSON object, taking its id and name from that object's fields.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentCompany extends RemoteItem {
    public ParentCompany(JSONObject json) throws JSONException {
        super(json);
    }
}
