/*
 * Process-wide holder of the app's credentials, the real-name mode and a cache of the signed-in
 * user backed by SharedPreferences. getUser loads the user once, and saveUser replaces the cache
 * and writes it through. Both need ActivityHelper.init to have run, because the preferences come
 * from its application context.
 */
package com.weltatra.android.sdk.data;

import android.content.SharedPreferences;

import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * The app's id and key, the real-name mode and the signed-in user, who is kept in
 * SharedPreferences.
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();
    private String appId = "";
    private String appKey = "";
    /**
     * The mode is kept only in memory; it starts at "1", and setRealNameMode maps null back to it.
     */
    private String realNameMode = "1";
    private User user;

    public static SdkConfig getInstance() {
        return instance;
    }

    public void init(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * "2" makes the first real-name check compulsory.
     */
    public String getRealNameMode() {
        return realNameMode;
    }

    public void setRealNameMode(String realNameMode) {
        this.realNameMode = realNameMode == null ? "1" : realNameMode;
    }

    public User getUser() {
        // Loads only on the first call. Later calls return the same object, so a change made to it
        // is seen by every caller without another read.
        if (user == null) {
            SharedPreferences prefs = preferences();
            user = new User(prefs.getString("phone", ""), prefs.getString("token", ""));
            user.setRealNameStatus(prefs.getString("real_name_status", "0"));
            user.setAge(prefs.getString("age", ""));
        }
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getString already sees the new values.
        preferences().edit()
                .putString("phone", user.getPhone())
                .putString("token", user.getToken())
                .putString("real_name_status", user.getRealNameStatus())
                .putString("age", user.getAge())
                .apply();
    }

    private SharedPreferences preferences() {
        return ActivityHelper.getGlobalApplicationContext().getSharedPreferences("weltatra_sdk_user", 0);
    }
}
