/*
 * Checks PreferencesHelper's typed setters, getters and delete against the application's default
 * shared preferences. It also covers values stored under another type, which the getters convert:
 * "12" reads as 12 and 12f, true reads as 1, 3.7f reads as 3, and int 1 reads as true and as "1".
 */
package com.pridanex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typedValuesAreKeptAndRemoved() {
        PreferencesHelper.setBoolForKey(context, "b", true);
        PreferencesHelper.setIntegerForKey(context, "i", 42);
        PreferencesHelper.setFloatForKey(context, "f", 1.5f);
        // 1.5 and 2.25 are exact in binary floating point, so the reads below can compare with a
        // delta of 0.
        PreferencesHelper.setDoubleForKey(context, "d", 2.25);
        PreferencesHelper.setStringForKey(context, "s", "text");
        assertTrue(PreferencesHelper.getBoolForKey(context, "b", false));
        assertEquals(42, PreferencesHelper.getIntegerForKey(context, "i", 0));
        assertEquals(1.5f, PreferencesHelper.getFloatForKey(context, "f", 0), 0);
        assertEquals(2.25, PreferencesHelper.getDoubleForKey(context, "d", 0), 0);
        assertEquals("text", PreferencesHelper.getStringForKey(context, "s", ""));
        // After the key is deleted, the getter falls back to the supplied default, "none".
        PreferencesHelper.deleteValueForKey(context, "s");
        assertEquals("none", PreferencesHelper.getStringForKey(context, "s", "none"));
    }

    @Test
    public void valuesStoredAsAnotherTypeAreConverted() {
        // These values are written directly with commit, so they are on disk before the reads and
        // bypass the helper's typed setters.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("n", "12").putBoolean("yes", true).putInt("one", 1).putFloat("pi", 3.7f).commit();
        assertEquals(12, PreferencesHelper.getIntegerForKey(context, "n", 0));
        assertEquals(12f, PreferencesHelper.getFloatForKey(context, "n", 0), 0);
        assertEquals(1, PreferencesHelper.getIntegerForKey(context, "yes", 0));
        // 3.7f read as an integer gives 3, so the conversion truncates rather than rounds.
        assertEquals(3, PreferencesHelper.getIntegerForKey(context, "pi", 0));
        assertTrue(PreferencesHelper.getBoolForKey(context, "one", false));
        assertEquals("1", PreferencesHelper.getStringForKey(context, "one", ""));
    }
}
