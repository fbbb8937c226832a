/*
 * Checks the IdCard and NameUtils rules against hand-picked and generated inputs.
 */
package com.weltatra.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class RulesTest {
    /** A number for the birth date with its check character computed as GB 11643 sets it. */
    private static String idFor(LocalDate birth) {
        // Region 110105, the date as yyyyMMdd and sequence 001 make the 17-digit body. The check
        // character is computed here independently of IdCard, so the two must agree.
        String body = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * weights[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void idCardNeedsEighteenCharactersARealPastDateAndTheCheckCharacter() {
        assertTrue(new IdCard("11010519491231002X").isValid());
        assertTrue(new IdCard("11010519491231002x").isValid());
        assertTrue(new IdCard("110101199003074514").isValid());
        assertFalse(new IdCard("110101199003074515").isValid()); // wrong check digit
        assertFalse(new IdCard("11010119900307451").isValid()); // 17 characters
        assertFalse(new IdCard("1101011990030745X4").isValid()); // X inside
        // The old check character is kept with an impossible date. isValid tests the date before
        // the checksum, so the date is what rejects this number.
        assertFalse(new IdCard(idFor(LocalDate.of(1990, 1, 1)).replace("19900101", "19900230")).isValid()); // no such date
        assertTrue(new IdCard(idFor(LocalDate.of(1990, 1, 1))).isValid());
        assertFalse(new IdCard(idFor(LocalDate.now().plusDays(1))).isValid()); // born tomorrow
    }

    @Test
    public void ageCountsOnlyFullYears() {
        LocalDate today = LocalDate.now();
        assertEquals(20, new IdCard(idFor(today.minusYears(20))).getAge());
        // One day short of twenty years, so this year's birthday has not come yet.
        assertEquals(19, new IdCard(idFor(today.minusYears(20).plusDays(1))).getAge());
        // Too short for the date digits, so getBirthDate returns null and the age is 0.
        assertEquals(0, new IdCard("not a number").getAge());
    }

    @Test
    public void namesAreTwoOrMoreChineseCharactersWithDotsOnlyBetweenParts() {
        assertTrue(NameUtils.isValidName("张三"));
        assertTrue(NameUtils.isValidName("阿依古丽·买买提"));
        assertFalse(NameUtils.isValidName("张"));
        assertFalse(NameUtils.isValidName("Tom"));
        assertFalse(NameUtils.isValidName("张三3"));
        // A dot is allowed only between two runs of characters, never first.
        assertFalse(NameUtils.isValidName("·张三"));
        assertFalse(NameUtils.isValidName("张 三"));
    }
}
