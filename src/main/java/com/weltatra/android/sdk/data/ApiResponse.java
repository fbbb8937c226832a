/*
 * Wraps one parsed server reply and reads its success flag and message.
 */
package com.weltatra.android.sdk.data;

import org.json.JSONObject;

/**
 * The account server's reply: {"code":0,"msg":"…"}, where code 0 is success.
 */
public class ApiResponse {
    protected final JSONObject json;

    public ApiResponse(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        // A missing code falls back to -1, so such a reply counts as a failure.
        return json.optInt("code", -1) == 0;
    }

    public String getMessage() {
        return json.optString("msg");
    }
}
