/*
 * Static access to the application context saved by init. Resource ids found by name and type,
 * strings, drawables and short toasts all go through that context. Every lookup therefore fails
 * with a NullPointerException until init has run.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Looks resources up by name in the caller's package and shows toasts through the application
 * context that the caller hands over (SdkCore.init) before the first dialog.
 */
public class ActivityHelper {
    private static Context applicationContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held after it ends.
        applicationContext = context.getApplicationContext();
    }

    public static Context getGlobalApplicationContext() {
        return applicationContext;
    }

    private static int getResId(String name, String type) {
        // getIdentifier returns 0 for an unknown name, so a misspelt name yields id 0 here and
        // fails only where that id is used.
        return applicationContext.getResources().getIdentifier(name, type, applicationContext.getPackageName());
    }

    public static int getStyleResId(String name) {
        return getResId(name, "style");
    }

    public static int getLayoutResId(String name) {
        return getResId(name, "layout");
    }

    public static int getIdResId(String name) {
        return getResId(name, "id");
    }

    public static int getStringResId(String name) {
        return getResId(name, "string");
    }

    public static int getImageResId(String name) {
        return getResId(name, "drawable");
    }

    public static Drawable getDrawableByName(String name) {
        return applicationContext.getDrawable(getImageResId(name));
    }

    public static String getString(int resId) {
        return applicationContext.getString(resId);
    }

    public static void showToast(String text) {
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Hides the navigation bar over the window until the user swipes it back.
     */
    public static void hideBottomUIMenu(Window window) {
        // Sticky immersive mode: a swipe brings the bars back only briefly, and FULLSCREEN also
        // hides the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
