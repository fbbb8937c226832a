/*
 * Sends an empty message with the given what code to a handler.
 */
package com.weltatra.android.sdk.util;

import android.os.Handler;

public class HandlerUtils {
    public static void sendEmptyMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}
