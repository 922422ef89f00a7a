/*
 * Wraps one private preferences file behind typed getters and setters. Each read supplies a
 * default, and each write is saved in the background. One instance, built on first use, is shared
 * by all callers.
 */
package welnera.mew.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import welnera.mew.Application;

/**
 * The app's main preferences. Created on first use from the Application, so it must not be used
 * before Application.onCreate has finished. Missing keys read as "", 0, 0L or false.
 */
public class SharedPreferencesUtils {
    /**
     * Built from the Application context, so it does not hold on to any one screen.
     */
    private static SharedPreferencesUtils instance;
    private final SharedPreferences preferences;

    private SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("mew_preferences", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads on first use cannot each build an instance. Later calls only
     * return the existing one.
     */
    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils(Application.getInstance());
        }
        return instance;
    }

    public String getStringFromSharedPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void saveDataString(String key, String value) {
        // apply updates memory at once and disk later, so a read right after a save sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public int getIntegerFromSharedPreferences(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLongFromSharedPreferences(String key) {
        return preferences.getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBooleanFromSharedPreferences(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
