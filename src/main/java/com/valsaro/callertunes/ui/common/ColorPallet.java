package com.valsaro.callertunes.ui.common;

/**
 * Background colours for items that have no picture: each id always gets the same colour of a
 * small palette.
 */
public class ColorPallet {

    private static final String[] COLORS = {
            "#E57373", "#F06292", "#BA68C8", "#7986CB", "#4FC3F7", "#4DB6AC", "#81C784", "#FFB74D", "#A1887F", "#90A4AE"
    };

    /** A "#RRGGBB" colour; a null id gets the first one. */
    public String getColorValueForMyToneId(String id) {
        if (id == null) {
            return COLORS[0];
        }
        return COLORS[Math.floorMod(id.hashCode(), COLORS.length)];
    }
}
