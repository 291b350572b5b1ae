/*
 * Static wrappers over the app's default SharedPreferences, so every key read or written here
 * shares one store. Writes use apply(), which updates the in-memory values at once and saves to
 * disk asynchronously; a read right after a write sees the new value. Getters return the supplied
 * default when the key is absent.
 */
package com.elleTia.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    /**
     * Each call opens a fresh editor, and its changes take effect only once apply or commit runs
     * on that same editor.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
    }

    public static boolean containsKey(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains(key);
    }

    /**
     * Clears every key in the default store, including the token PushNotificationClient reads from
     * it.
     */
    public static void deleteAll(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        editor.apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, defaultValue);
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(key, defaultValue);
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong(key, defaultValue);
    }

    /**
     * As with the other typed getters, if a value of a different type is stored under this key,
     * SharedPreferences throws ClassCastException instead of returning the default.
     */
    public static String getStringPreference(Context context, String key, String defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    /*
     * Remove the key and the value associated with it in the SharedPreferences
     */
    public static void removeKeyAndValue(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        editor.apply();
    }


    public static void setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setIntPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLongPreference(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.apply();
    }
}
