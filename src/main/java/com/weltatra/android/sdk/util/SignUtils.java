/*
 * Hashes text for request signs and Base64-encodes personal fields for sending.
 */
package com.weltatra.android.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {
    /**
     * Lower-case hex MD5 of the text, as the server computes a request's sign.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two digits and prints a negative byte as its unsigned
                // value, so -1 gives ff and the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wire form of personal fields (ID number, phone, SMS code): Base64 of the UTF-8 text, which
     * the server decodes.
     */
    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks Base64 would otherwise insert; "abc" becomes YWJj.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
