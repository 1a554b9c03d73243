package model;

import org.json.JSONObject;

public class UserInfo {
    public final String username;
    public final String email;

    public UserInfo(JSONObject json) {
        username = json.optString("username");
        email = json.optString("email");
    }
}
