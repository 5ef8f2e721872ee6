/*
 * Reads and writes single values in the app's private preferences file. get and edit test the
 * runtime class in the same order (Boolean, Integer, Long, Float, TFloat, otherwise String), so a
 * key should be read with a default of the same class it was written with.
 */
package com.bribenia.gnc_fitness.ui.View;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribenia.gnc_fitness.types.TFloat;
import com.zalbefen.bledevice.GncConstants;

/**
 * Typed access to the app's preferences file. The stored type is chosen by the class of the
 * default or of the value; a TFloat is stored as a float.
 */
public class AccessPreferences {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(GncConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences sp = preferences(context);
        // A missing key returns the default itself, e.g. a null String default or a TFloat default
        // comes back as is.
        if (!sp.contains(key)) return defValue;
        Object value;
        // A null default matches none of the instanceof tests and so reaches getString, which is
        // how a null String default reads the photo text.
        if (defValue instanceof Boolean) value = sp.getBoolean(key, (Boolean) defValue);
        else if (defValue instanceof Integer) value = sp.getInt(key, (Integer) defValue);
        else if (defValue instanceof Long) value = sp.getLong(key, (Long) defValue);
        else if (defValue instanceof Float) value = sp.getFloat(key, (Float) defValue);
        else if (defValue instanceof TFloat) value = new TFloat(sp, key);
        else value = sp.getString(key, (String) defValue);
        return (T) value;
    }

    /** Writes the value at once. */
    public static <T> void commit(Context context, String key, T value) {
        // commit writes synchronously before returning, while apply in put updates memory at once
        // and writes the file later.
        edit(context, key, value).commit();
    }

    /** Writes the value in the background. */
    public static <T> void put(Context context, String key, T value) {
        edit(context, key, value).apply();
    }

    private static <T> SharedPreferences.Editor edit(Context context, String key, T value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // A null value also falls through to putString(key, null), which SharedPreferences treats
        // as removing the key.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof TFloat) ((TFloat) value).put(editor, key);
        else editor.putString(key, (String) value);
        return editor;
    }
}
