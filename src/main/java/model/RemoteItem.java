/*
 * Names a server-side item by id and name and can be read from JSON. date stays null until a
 * caller sets it, because neither constructor fills it.
 */
package model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** An item of the account service: its id, name and, where known, modification date. */
public class RemoteItem implements Serializable {
    public final String id;
    public final String name;
    public Date date;

    public RemoteItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** Reads "id" and "name", which must both be present. */
    public RemoteItem(JSONObject json) throws JSONException {
        this(json.getString("name"), json.getString("id"));
    }

    @Override
    public String toString() {
        // String conversion of the item gives its name.
        return name;
    }
}
