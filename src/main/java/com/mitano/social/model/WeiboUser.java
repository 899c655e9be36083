/*
 * Turns the users/show JSON text into a name and an avatar link.
 */
package com.mitano.social.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user as the users/show API answers it: the name and the large avatar.
 */
public class WeiboUser {
    public String name;
    public String avatarUrl;

    /**
     * Returns null when the response is not a JSON object.
     */
    public static WeiboUser parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WeiboUser user = new WeiboUser();
            // optString gives an empty string for a missing key, so a parsed user never has null
            // fields.
            user.name = object.optString("name");
            user.avatarUrl = object.optString("avatar_large");
            return user;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
