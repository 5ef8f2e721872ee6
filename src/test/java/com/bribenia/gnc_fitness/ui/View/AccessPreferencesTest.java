/*
 * Checks that AccessPreferences reads back each type it writes. The default passed to get chooses
 * the overload and the return type, so a missing key returns that default. A TFloat is stored as a
 * float and can be read back either as a Float or as a TFloat.
 */
package com.bribenia.gnc_fitness.ui.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bribenia.gnc_fitness.types.TFloat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeRoundTrips() {
        AccessPreferences.commit(context, "b", true);
        AccessPreferences.commit(context, "i", 7);
        AccessPreferences.commit(context, "l", 1234567890123L);
        AccessPreferences.commit(context, "f", 2.5f);
        // Strings are written with put rather than commit and read back the same way.
        AccessPreferences.put(context, "s", "US");
        assertEquals(true, AccessPreferences.get(context, "b", false));
        assertEquals(Integer.valueOf(7), AccessPreferences.get(context, "i", 0));
        assertEquals(Long.valueOf(1234567890123L), AccessPreferences.get(context, "l", 0L));
        assertEquals(Float.valueOf(2.5f), AccessPreferences.get(context, "f", 0f));
        // The cast picks the String overload, since a bare null would be ambiguous.
        assertEquals("US", AccessPreferences.get(context, "s", (String) null));
    }

    @Test
    public void missingKeysGiveTheDefault() {
        assertNull(AccessPreferences.get(context, "none", (String) null));
        assertEquals(Integer.valueOf(3), AccessPreferences.get(context, "none", 3));
    }

    @Test
    public void tFloatIsStoredAsAFloat() {
        AccessPreferences.commit(context, "weight", new TFloat(70.5));
        // 70.5 is exact in a float, so it compares equal as a Float; the TFloat read is compared
        // within 1e-6.
        assertEquals(Float.valueOf(70.5f), AccessPreferences.get(context, "weight", 0f));
        assertEquals(70.5, AccessPreferences.get(context, "weight", new TFloat(0.0)).getDouble(), 1e-6);
    }
}
