/*
 * Typed get and put helpers over one private SharedPreferences file named "prefs", reached through
 * the application instance on every call. Each put writes through apply(), which updates memory at
 * once and disk in the background, so a get right after a put already sees the new value.
 */
package com.velvitra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvitra.app.VelviTraApp;

public class Prefs {
    /**
     * Looked up on each call instead of cached; Android hands back the same SharedPreferences
     * object for the same name within a process.
     */
    private static SharedPreferences prefs() {
        return VelviTraApp.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * The default's type picks the overload, so get(key, 0) reads an int and get(key, 0L) a long;
     * reading a key stored under another type throws ClassCastException.
     */
    public static boolean get(String key, boolean def) { return prefs().getBoolean(key, def); }

    public static int get(String key, int def) { return prefs().getInt(key, def); }

    public static long get(String key, long def) { return prefs().getLong(key, def); }

    public static String get(String key, String def) { return prefs().getString(key, def); }

    public static void put(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }

    public static void put(String key, int value) { prefs().edit().putInt(key, value).apply(); }

    public static void put(String key, long value) { prefs().edit().putLong(key, value).apply(); }

    public static void put(String key, String value) { prefs().edit().putString(key, value).apply(); }
}
