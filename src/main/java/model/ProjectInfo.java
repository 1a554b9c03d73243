/*
 * A RemoteItem for a project, made either from a known name and id or from a JSON object that
 * holds both.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectInfo extends RemoteItem {
    /**
     * Mind the argument order: name comes first, then id.
     */
    public ProjectInfo(String name, String id) {
        super(name, id);
    }

    public ProjectInfo(JSONObject json) throws JSONException {
        super(json);
    }
}
