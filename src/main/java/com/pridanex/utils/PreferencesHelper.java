/*
 * Static getters and setters over the context's default SharedPreferences. Each getter first asks
 * for the typed value; if that read throws because the key holds another type, it converts the raw
 * stored value instead. A missing key simply yields the default. Setters write with apply, which
 * updates memory at once and saves to disk in the background. Doubles are stored and read back as
 * floats.
 */
package com.pridanex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    /**
     * @param defaultValue If key not exists return defaultValue
     */
    public static boolean getBoolForKey(Context sActivity, String key, boolean defaultValue) {
        boolean ret = defaultValue;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        try {
            return pref.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();

            // In the fallback, a String counts as true only if it reads "true" ignoring case, an
            // Integer or Float counts as true when non-zero, and any other type, such as a Long,
            // gives false.
            Object value = pref.getAll().get(key);
            if(value instanceof String) {
                ret = Boolean.parseBoolean(value.toString());
            }
            else if(value instanceof Integer) {
                ret = (Integer)value != 0;
            }
            else if(value instanceof Float) {
                ret = (Float)value != 0;
            }
            else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * @param defaultValue If key not exists return defaultValue
     */
    public static int getIntegerForKey(Context sActivity, String key, int defaultValue) {
        int ret = defaultValue;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        try {
            ret = pref.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();

            // A stored String goes through Integer.parseInt, which throws for non-numeric text; a
            // Float is truncated, so 3.9 gives 3; true gives 1; other types give 0.
            Object value = pref.getAll().get(key);
            if(value instanceof String) {
                ret = Integer.parseInt(value.toString());
            }
            else if(value instanceof Float) {
                ret = ((Float)value).intValue();
            }
            else if(value instanceof Boolean) {
                ret = (Boolean)value ? 1 : 0;
            }
            else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * @param defaultValue If key not exists return defaultValue
     */
    public static float getFloatForKey(Context sActivity, String key, float defaultValue) {
        float ret = defaultValue;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        try {
            ret = pref.getFloat(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();

            // A String is parsed, an Integer is widened, true gives 1.0, and other types give 0.
            Object value = pref.getAll().get(key);
            if(value instanceof String) {
                ret = Float.parseFloat(value.toString());
            }
            else if(value instanceof Integer) {
                ret = (Integer)value;
            }
            else if(value instanceof Boolean) {
                ret = (Boolean)value ? 1 : 0;
            }
            else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * @param defaultValue If key not exists return defaultValue
     */
    public static double getDoubleForKey(Context context, String key, double defaultValue) {
        // The default is narrowed to float and the float result widened back, so 0.1 comes back as
        // about 0.10000000149.
        return getFloatForKey(context, key, (float) defaultValue);
    }

    /**
     * @param value If key not exists return value
     */
    public static String getStringForKey(Context sActivity, String key, String value) {
        String ret = value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        try {
            ret = pref.getString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            // A stored value of another type is returned through toString, so a stored int 5 gives
            // "5".
            Object stored = pref.getAll().get(key);
            ret = stored.toString();
        }
        return ret;
    }

    /**
     * Each setter opens its own editor and applies one key, so several calls are written
     * separately.
     */
    public static void setBoolForKey(Context sActivity, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setIntegerForKey(Context sActivity, String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setFloatForKey(Context sActivity, String key, float value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void setDoubleForKey(Context sActivity, String key, double value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        final SharedPreferences.Editor editor = pref.edit();
        // Stored as a float to match getDoubleForKey, so digits beyond float precision are lost.
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    public static void setStringForKey(Context sActivity, String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removes the key, so later getters return their default.
     */
    public static void deleteValueForKey(Context sActivity, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sActivity);
        final SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }
}
