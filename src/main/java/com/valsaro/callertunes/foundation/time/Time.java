/*
 * Turns a millisecond duration into text by scanning a pattern once, replacing unquoted runs of H,
 * m or s with the duration's parts and copying everything else.
 */
package com.valsaro.callertunes.foundation.time;

/** A duration, such as the time left on an active status. */
public class Time {
    private final long mMilliseconds;

    public Time(long milliseconds) {
        mMilliseconds = milliseconds;
    }

    /**
     * Formats the duration with a date-style pattern: H is the whole hours (not wrapped at 24),
     * m the minutes, s the seconds, each zero-padded to the letter count; text in single quotes
     * is literal, as in "H'h':mm'm'" -> "1h:05m".
     */
    public String format(String pattern) {
        // Negative durations clamp to zero and the part under a second is dropped; example:
        // 90061000 ms gives 90061 s, and "HH:mm:ss" yields "25:01:01".
        long totalSeconds = Math.max(0, mMilliseconds) / 1000;
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                // Quote characters are never output; two in a row toggle twice and print nothing,
                // and an unclosed quote keeps the rest literal.
                quoted = !quoted;
            } else if (!quoted && (c == 'H' || c == 'm' || c == 's')) {
                int count = 1;
                while (i + 1 < pattern.length() && pattern.charAt(i + 1) == c) {
                    count++;
                    i++;
                }
                long value = c == 'H' ? totalSeconds / 3600 : c == 'm' ? totalSeconds / 60 % 60 : totalSeconds % 60;
                String digits = Long.toString(value);
                // Padding only lengthens: a value wider than the run, such as 125 hours under "H",
                // keeps all its digits.
                for (int pad = digits.length(); pad < count; pad++) {
                    out.append('0');
                }
                out.append(digits);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
