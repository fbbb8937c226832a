/*
 * Keeps the account server's base address, set once by init, and builds each endpoint's full URL
 * by appending a fixed path to it.
 */
package com.weltatra.android.sdk.core;

import android.content.Context;

import com.weltatra.android.sdk.data.SdkConfig;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * Entry point of the SDK: the caller hands it its context, the account server's address and the
 * app's id and key before the first dialog. Each request goes to that address plus its path.
 */
public class SdkCore {
    private static final SdkCore instance = new SdkCore();
    /**
     * Empty until init, so a URL requested earlier is only the bare path, such as /sms/send.
     */
    private String serverUrl = "";

    public static SdkCore getInstance() {
        return instance;
    }

    public void init(Context context, String serverUrl, String appId, String appKey) {
        // Comes first because SdkConfig's user methods read SharedPreferences through the context
        // stored here.
        ActivityHelper.init(context);
        this.serverUrl = serverUrl;
        SdkConfig.getInstance().init(appId, appKey);
    }

    public String getIdCardInfoUrl() {
        return serverUrl + "/user/idcard/info";
    }

    public String getImageVerifyUrl() {
        return serverUrl + "/captcha/verify";
    }

    public String getVerifyIdentityUrl() {
        return serverUrl + "/user/identity/verify";
    }

    public String getVerifyOldIdentityUrl() {
        return serverUrl + "/user/identity/verify_old";
    }

    public String getVerifyNewIdentityUrl() {
        return serverUrl + "/user/identity/verify_new";
    }

    public String getVerifyPhoneUrl() {
        return serverUrl + "/user/phone/verify";
    }

    public String getSendSmsCodeUrl() {
        return serverUrl + "/sms/send";
    }
}
