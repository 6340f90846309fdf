package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * User represents a K1000 user: name holds the login name, the other fields the contact details.
 */
public class User extends NamedEntity implements Serializable
{
    /**
     * Generated Serial Version ID
     */
    private static final long serialVersionUID = 1L;

    public String fullName;
    public String email;
    public String homePhone;
    public String workPhone;
    public String mobilePhone;
    public String pager;

    /**
     * Reads a user object of the newer API, e.g. {"id":5,"user_name":"bob","full_name":"Bob B",
     * "email":"bob@x"}. An object without an "id" is not a user, and null is returned.
     */
    public static User FromJSON(JSONObject json)
    {
        // An object without an id counts as no user, which is why TicketWork.user can be null.
        if (json == null || !json.has("id")) {
            return null;
        }
        User user = new User();
        user.id = json.optLong("id");
        // name may be null here when "user_name" is missing; the full name then falls back to null
        // as well.
        user.name = optString(json, "user_name");
        user.fullName = optString(json, "full_name");
        // As in the older list format, an empty full name falls back to the login name.
        if (user.fullName == null || user.fullName.length() == 0) {
            user.fullName = user.name;
        }
        user.email = optString(json, "email");
        user.homePhone = optString(json, "home_phone");
        user.workPhone = optString(json, "work_phone");
        user.mobilePhone = optString(json, "mobile_phone");
        // The server key is "pager_phone", not "pager".
        user.pager = optString(json, "pager_phone");
        return user;
    }

    /** A missing key and a JSON null both give null. */
    private static String optString(JSONObject json, String key)
    {
        // optString on its own would turn a missing key into an empty string; checking with isNull
        // first keeps it null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
