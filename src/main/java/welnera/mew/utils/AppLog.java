package welnera.mew.utils;

import android.util.Log;

/**
 * Log shorthands. The tag is a String as given, a class's simple name, or the simple class name
 * of any other object.
 */
public class AppLog {
    private static final String TAG = "Mew";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    private static String tag(Object tag) {
        if (tag instanceof String) return (String) tag;
        return (tag instanceof Class ? (Class<?>) tag : tag.getClass()).getSimpleName();
    }
}
