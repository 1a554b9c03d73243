/*
 * Reads a user name from JSON. optString gives an empty string, not an exception, when the key is
 * absent.
 */
package model;

import org.json.JSONObject;

public class UserInfo {
    public final String username;

    public UserInfo(JSONObject json) {
        username = json.optString("username");
    }
}
