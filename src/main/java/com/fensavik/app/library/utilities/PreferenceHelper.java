package com.fensavik.app.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one SharedPreferences file.
 * Strings default to "" because callers call equals and length on the result.
 */
public class PreferenceHelper {

    private static final String LOG_TAG = "PreferenceHelper";

    // The single preferences file every screen shares
    private static final String PREFS_NAME = "lusa_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String GetString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * A null value is stored as is and reads back as "".
     */
    public static void SetString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long GetLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void SetLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Stored as text, so GetString reads it back, for example "45.5".
     */
    public static void SetDouble(Context context, String key, double value) {
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static void SetBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void ClearAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * The epoch seconds a timer screen counts from; with nothing stored under the key it is now.
     */
    public static long GetLastTimeStamp(Context context, String key) {
        SharedPreferences p = prefs(context);
        if (!p.contains(key)) {
            return System.currentTimeMillis() / 1000;
        }
        return p.getLong(key, 0L);
    }
}
