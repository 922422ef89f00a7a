/*
 * Reads and writes int values in one private preferences file kept in a static field.
 * initialization must run before any get or save, because both read that field. saveInteger
 * commits through apply(), which updates memory at once and writes the file in the background.
 */
package welnera.mew.utils.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static preferences over one file, set up by Application.onCreate.
 */
public class SharedPreferenceHelper {
    private static SharedPreferences preferences;

    public static void initialization(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static int getInteger(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
