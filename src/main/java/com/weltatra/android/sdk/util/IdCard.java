/*
 * Validates an ID number and derives the holder's age from its birth-date digits. isValid checks
 * the format, then the date, then the check character, while getAge needs only the date.
 */
package com.weltatra.android.sdk.util;

import java.time.LocalDate;
import java.time.Period;

/**
 * An 18-character resident ID number: 6 digits of region, the birth date as yyyyMMdd, 3 digits of
 * sequence and a check character (0-9 or X) computed from the first 17 (GB 11643).
 */
public class IdCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    private final String number;

    public IdCard(String number) {
        // Upper-cased so that a lower-case x check character is accepted; null becomes empty and
        // fails the format test.
        this.number = number == null ? "" : number.toUpperCase();
    }

    public boolean isValid() {
        if (!number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        LocalDate birth = getBirthDate();
        if (birth == null || birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
            return false;
        }
        // For 110101199003074514 the weighted sum of the first 17 digits is 206, and 206 % 11 = 8
        // picks '4', which matches the last character.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11) == number.charAt(17);
    }

    /**
     * Full years since the birth date; 0 when the number holds no valid date.
     */
    public int getAge() {
        LocalDate birth = getBirthDate();
        // max(0, …) keeps a future birth date from giving a negative age.
        return birth == null ? 0 : Math.max(0, Period.between(birth, LocalDate.now()).getYears());
    }

    private LocalDate getBirthDate() {
        try {
            return LocalDate.of(Integer.parseInt(number.substring(6, 10)),
                    Integer.parseInt(number.substring(10, 12)), Integer.parseInt(number.substring(12, 14)));
        } catch (RuntimeException e) { // too short, not digits, or no such date
            return null;
        }
    }
}
