/*
 * Holds one signed-in user; phone and token are fixed at construction, while status and age change
 * after verification.
 */
package com.weltatra.android.sdk.data;

/**
 * The signed-in user: bound phone, session token, real-name status ("1" once verified) and age.
 */
public class User {
    private final String phone;
    private final String token;
    private String realNameStatus = "0";
    private String age = "";

    public User(String phone, String token) {
        // Null becomes empty, so getPhone and getToken never return null and callers only need to
        // test for an empty string.
        this.phone = phone == null ? "" : phone;
        this.token = token == null ? "" : token;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
