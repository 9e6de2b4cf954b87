/*
 * Formats a price for display using the US locale's layout, whatever the currency.
 */
package com.valsaro.callertunes.foundation.currency;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    /** The price with its currency symbol and two decimals, e.g. ("USD", 4.99f) -> "$4.99". */
    public static String getCurrencySymbolAndFormattedPrice(String currencyCode, float price) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        // Currency.getInstance throws IllegalArgumentException for an unknown code and
        // NullPointerException for null. E.g. ("USD", 1234.5f) gives "$1,234.50".
        Currency currency = Currency.getInstance(currencyCode);
        format.setCurrency(currency);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(price);
    }
}
