/*
 * Null and emptiness checks shared across the SDK.
 */
package com.weltatra.android.sdk.util;

public class ObjectUtils {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Null, or a character sequence of length 0.
     */
    public static boolean isEmpty(Object object) {
        // Only text gets a length test: "" is empty, but " " and an empty list are not.
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
