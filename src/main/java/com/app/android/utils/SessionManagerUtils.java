/*
 * Wraps one private SharedPreferences file in static typed getters and setters keyed by
 * caller-chosen strings, and stores GtmInit objects as JSON strings in the same file. Every method
 * takes a Context only to open that file.
 */
package com.app.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.android.googlePilot.model.response.GtmInit;
import com.nimbusds.jose.shaded.gson.Gson;

public class SessionManagerUtils {
    /**
     * The file name is the application ID with dots turned into underscores, plus "_pref"; for an
     * ID of a.b it is a_b_pref.
     */
    private static String PREF_NAME = com.app.android.BuildConfig.APPLICATION_ID.replace(".", "_") + "_pref";

    private SessionManagerUtils() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // --- String ---
    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get in this process sees the value before the write finishes.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    // --- Boolean ---
    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    // --- Integer ---
    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    // --- Long ---
    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    // --- GtmInit (kept as JSON) ---
    public static void setSessionGtmInit(Context context, String key, GtmInit value) {
        putString(context, key, new Gson().toJson(value));
    }

    public static GtmInit getSessionGtmInit(Context context, String key, String defaultValue) {
        // Nothing stored gives an empty config, whose GA4 URL is null.
        GtmInit value = new Gson().fromJson(getString(context, key, defaultValue), GtmInit.class);
        // The stored string, or defaultValue when the key is absent, is parsed as JSON. A null or
        // empty string parses to null and falls back to a new object here, while malformed JSON
        // throws.
        return value != null ? value : new GtmInit();
    }

    // --- Remove / Clear ---
    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
