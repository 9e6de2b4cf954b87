/*
 * Checks that StructuredStorageJSON and IndexedStorageJSON come back intact from their text form.
 * A keyed object holding string, float, int, long and boolean values is put into an array together
 * with a plain string. That array goes under a key in an outer object, and the whole is re-parsed
 * from toString. Missing keys must read as absent and null, and array parsing must refuse object
 * text.
 */
package com.valsaro.callertunes.foundation.persistent.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageJSONTest {

    /** What a serializer writes comes back after the text round trip of an Intent extra. */
    @Test
    public void structuredAndIndexedSurviveTextRoundTrip() {
        StructuredStorageJSON plan = new StructuredStorageJSON();
        plan.putString("id", "plan-1");
        plan.putFloat("price", 4.99f);
        plan.putInt("trialDays", 30);
        // This value is beyond int range, so reading it back checks that the long is not narrowed
        // on the way.
        plan.putLong("endDate", 1700000000000L);
        plan.putBoolean("inService", true);
        IndexedStorageJSON plans = new IndexedStorageJSON();
        plans.addStructured(plan);
        plans.addString("second");
        StructuredStorageJSON carrier = new StructuredStorageJSON();
        carrier.putIndexed("plans", plans);

        StructuredStorageJSON read = StructuredStorageJSON.createFromString(carrier.toString());
        // The nested array is re-parsed from its own text as well, so both createFromString paths
        // are covered.
        IndexedStorageJSON readPlans = IndexedStorageJSON.createFromString(read.getIndexed("plans").toString());
        assertEquals(2, readPlans.size());
        StructuredStorageJSON readPlan = readPlans.getStructured(0);
        assertEquals("plan-1", readPlan.getString("id"));
        // The float makes a trip through decimal text, hence the small tolerance.
        assertEquals(4.99f, readPlan.getFloat("price"), 0.0001f);
        assertEquals(30, readPlan.getInt("trialDays"));
        assertEquals(1700000000000L, readPlan.getLong("endDate"));
        assertTrue(readPlan.getBoolean("inService"));
        assertEquals("second", readPlans.getString(1));
        assertFalse(readPlan.has("name"));
        assertNull(readPlan.getString("name"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void textThatIsNoArrayIsRefused() {
        // Object text passed to the array parser must throw IllegalArgumentException.
        IndexedStorageJSON.createFromString("{\"id\":1}");
    }
}
