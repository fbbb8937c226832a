/*
 * Builds the two headers that every account-server request carries.
 */
package com.weltatra.android.sdk.util;

import com.weltatra.android.sdk.data.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    /**
     * Headers of every account-server request: the app id and the signed-in user's token.
     */
    public static Map<String, String> getCommonHeaders() {
        // Creates a new map on each call, so callers may add headers of their own. The token is
        // empty when no user has been saved.
        Map<String, String> headers = new HashMap<>();
        headers.put("appid", SdkConfig.getInstance().getAppId());
        headers.put("token", SdkConfig.getInstance().getUser().getToken());
        return headers;
    }
}
