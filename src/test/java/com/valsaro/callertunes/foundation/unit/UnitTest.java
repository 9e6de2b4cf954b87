/*
 * Checks that dp and sp units taken from ListenAppConst convert to pixels at the screen's xhdpi
 * density, even though they are read before Unit.initialize is called.
 */
package com.valsaro.callertunes.foundation.unit;

import static org.junit.Assert.assertEquals;

import com.valsaro.callertunes.ListenAppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UnitTest {

    /** The sizes of ListenAppConst are defined when the class loads, which may be before initialize. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndSpBecomePixelsAtScreenDensity() {
        IUnit dp = ListenAppConst.Size._60_DP;
        IUnit sp = ListenAppConst.Size._15_SP;
        Unit.initialize(RuntimeEnvironment.getApplication());

        // At xhdpi the density is 2, so 60 dp gives 120 px, and 15 sp gives 30 px at the default
        // font scale.
        assertEquals(120f, dp.toPixels(), 0.01f);
        assertEquals(30f, sp.toPixels(), 0.01f);
    }
}
