/*
 * Checks a real name against a length range and a character pattern.
 */
package com.weltatra.android.sdk.util;

import java.util.regex.Pattern;

public class NameUtils {
    // Chinese characters, with a middle dot between the parts of a transcribed name (阿依古丽·买买提).
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");

    /**
     * A real name as on a resident ID card: 2 to 20 characters.
     */
    public static boolean isValidName(String name) {
        // Length counts UTF-16 units with dots included, so 阿依古丽·买买提 has length 8.
        return name != null && name.length() >= 2 && name.length() <= 20 && NAME.matcher(name).matches();
    }
}
