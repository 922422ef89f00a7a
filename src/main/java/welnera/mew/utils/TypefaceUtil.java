package welnera.mew.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Using reflection to override default typeface
     *
     * @param defaultFontNameToOverride like "DEFAULT", "DEFAULT_BOLD", etc
     * @param customFontFileName        Assets path to font file
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileName) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileName);

            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("ERROR: ", "Can not set custom font " + customFontFileName + " instead of " + defaultFontNameToOverride);
        }
    }
}
