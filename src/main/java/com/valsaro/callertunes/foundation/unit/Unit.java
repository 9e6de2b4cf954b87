/*
 * Wraps a dp or sp amount as an IUnit whose pixel size is computed on each toPixels call from the
 * display metrics that initialize caches in a static field.
 */
package com.valsaro.callertunes.foundation.unit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp and sp sizes. They may be defined before initialize(Context) runs (static constants); the
 * conversion to pixels reads the display metrics when it is asked for.
 */
public class Unit implements IUnit {
    private static DisplayMetrics sMetrics;

    private final int mUnit;
    private final float mValue;

    private Unit(int unit, float value) {
        mUnit = unit;
        mValue = value;
    }

    public static void initialize(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    public static IUnit defineDP(int dp) {
        return new Unit(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static IUnit defineSP(int sp) {
        return new Unit(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    public float toPixels() {
        // Needs initialize to have run. At density 2.0, defineDP(16) gives 32 pixels, and sp also
        // scales by the user's font size.
        return TypedValue.applyDimension(mUnit, mValue, sMetrics);
    }
}
