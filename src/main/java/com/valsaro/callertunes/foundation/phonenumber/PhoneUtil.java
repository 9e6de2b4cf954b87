/*
 * Normalizes and compares phone numbers by their ASCII digits alone: digitsOf strips everything
 * else, getLast10Digit keeps the trailing ten, and is00RemovedDigitEqual drops one leading 00 from
 * each side before comparing. Formatting is handed to the platform's PhoneNumberUtils.
 */
package com.valsaro.callertunes.foundation.phonenumber;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;

/** Phone number helpers for the North American numbers the service uses. */
public class PhoneUtil {

    /** Formats a NANP number in place, e.g. "4155550100" -> "415-555-0100". */
    public static void formatNanpNumber(Editable number) {
        PhoneNumberUtils.formatNanpNumber(number);
    }

    /**
     * The last ten digits of the number with every non-digit dropped, so "+1 (415) 555-0100" and
     * "4155550100" give the same value; fewer digits are returned whole. Null for null.
     */
    public static String getLast10Digit(String number) {
        if (number == null) {
            return null;
        }
        String digits = digitsOf(number);
        // Example: "+1 (415) 555-0100" gives digits "14155550100" (11 of them), so the last ten,
        // "4155550100", are returned; an input with no digits returns "".
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /**
     * True when both numbers have the same digits once a leading international "00" prefix is
     * removed ("0014155550100" equals "+1 415 555 0100"). False when either is null.
     */
    public static boolean is00RemovedDigitEqual(String number1, String number2) {
        if (number1 == null || number2 == null) {
            return false;
        }
        return remove00(digitsOf(number1)).equals(remove00(digitsOf(number2)));
    }

    private static String remove00(String digits) {
        // Only one leading pair is removed, so "0000" becomes "00".
        return digits.startsWith("00") ? digits.substring(2) : digits;
    }

    private static String digitsOf(String number) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // Plus, hash, star and non-ASCII digits are all dropped.
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }
}
