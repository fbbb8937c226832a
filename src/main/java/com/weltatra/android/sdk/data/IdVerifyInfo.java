/*
 * Reads the bound name and ID number out of a reply's data object.
 */
package com.weltatra.android.sdk.data;

import org.json.JSONObject;

/**
 * The identity bound to the user: a reply with "data":{"name","id_number"}.
 */
public class IdVerifyInfo extends ApiResponse {
    public IdVerifyInfo(JSONObject json) {
        super(json);
    }

    public String getName() {
        return data().optString("name");
    }

    public String getIdNumber() {
        return data().optString("id_number");
    }

    private JSONObject data() {
        // A data value that is absent or not an object becomes an empty object, so both getters
        // return an empty string instead of failing.
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }
}
