/*
 * Exactly one of these two methods is called per request.
 */
package com.weltatra.android.sdk.http.callback;

import org.json.JSONObject;

/**
 * Answer of an HttpRequest, called on the request's own thread.
 */
public interface HttpCallback {
    void onSuccess(JSONObject json);

    void onFailure();
}
