/*
 * Checks PhoneUtil's helpers. formatNanpNumber inserts dashes into an editable in place, both for
 * ten digits and for eleven digits with a leading 1. getLast10Digit ignores brackets, spaces and a
 * +1 prefix. is00RemovedDigitEqual drops a leading 00 before comparing digits.
 */
package com.valsaro.callertunes.foundation.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

    @Test
    public void formatsNanpNumbersInPlace() {
        SpannableStringBuilder local = new SpannableStringBuilder("4155550100");
        // The builder itself is changed; nothing is returned for the test to use.
        PhoneUtil.formatNanpNumber(local);
        assertEquals("415-555-0100", local.toString());

        SpannableStringBuilder withCountryCode = new SpannableStringBuilder("14155550100");
        PhoneUtil.formatNanpNumber(withCountryCode);
        assertEquals("1-415-555-0100", withCountryCode.toString());
    }

    /** CurrentRbtDetector matches a caller to a slot on the last ten digits of both numbers. */
    @Test
    public void numbersMatchOnLast10Digits() {
        // Both inputs reduce to the same ten digits, 4155550100, despite different punctuation and
        // prefixes.
        assertEquals(PhoneUtil.getLast10Digit("(415) 555-0100"), PhoneUtil.getLast10Digit("+1 415-555-0100"));
        assertFalse(PhoneUtil.getLast10Digit("4155550100").equals(PhoneUtil.getLast10Digit("4155550101")));
        // A null number gives null rather than throwing.
        assertNull(PhoneUtil.getLast10Digit(null));

        assertTrue(PhoneUtil.is00RemovedDigitEqual("0014155550100", "+1 415 555 0100"));
        // An extra leading 1 on one side makes the digits differ, so this comparison is not a
        // last-ten-digit match.
        assertFalse(PhoneUtil.is00RemovedDigitEqual("14155550100", "4155550100"));
    }
}
