/*
 * A Handler bound to the main looper whatever thread builds it, passing each message on to the
 * given callback.
 */
package com.weltatra.android.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings request answers back to the main thread. The context is not needed: dialogs build their
 * handler before their own context is set.
 */
public class MessageHandler extends Handler {
    private final HandlerCallback callback;

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    public MessageHandler(Context context, HandlerCallback callback) {
        // Uses the main looper, not the current thread's, so messages sent from request threads
        // run where views may be touched.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
