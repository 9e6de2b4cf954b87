/*
 * Maps an id to a fixed palette colour by hashing it.
 */
package com.valsaro.callertunes.ui.common;

/**
 * Background colours for items that have no picture: each id always gets the same colour of a
 * small palette, dark enough for the white initial drawn over it.
 */
public class ColorPallet {

    private static final String[] COLORS = {
            "#C62828", "#AD1457", "#6A1B9A", "#283593", "#0277BD", "#00695C", "#2E7D32", "#BF360C", "#4E342E", "#37474F"
    };

    /** A "#RRGGBB" colour; a null id gets the first one. */
    public String getColorValueForMyToneId(String id) {
        if (id == null) {
            return COLORS[0];
        }
        // floorMod keeps negative hashes in range; "a" hashes to 97, and 97 mod 10 picks index 7,
        // "#BF360C".
        return COLORS[Math.floorMod(id.hashCode(), COLORS.length)];
    }
}
