/*
 * Every accessor opens the "app_prefs" file through ActivityProvider's context, so nothing works
 * before ActivityProvider.init; a key must keep one type, since reading it with another getter
 * throws ClassCastException.
 */
package r4u2.avtb.bukk.util;

import android.content.Context;
import android.content.SharedPreferences;

import r4u2.avtb.bukk.tracking.ActivityProvider;

/**
 * Static access to the app's one SharedPreferences file.
 */
public class Preferences {

    private static SharedPreferences prefs() {
        // Fetched on every call rather than held; the platform returns one shared instance per
        // file name, so this stays cheap.
        return ActivityProvider.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes the file later, so a get right after returns the
        // new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // The default comes back only when key is absent; a stored 0 is returned as 0.
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }
}
