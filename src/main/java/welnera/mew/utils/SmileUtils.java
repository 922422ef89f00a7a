/*
 * Turns the text codes :1: through :141: into inline images. A static block registers each code
 * twice: as a quoted regex mapped to drawable smiles_N, and as an EmojiSmile in a list. addSmiles
 * then scans a Spannable with every regex and places image spans over matches. Drawable ids come
 * from name lookups, so a missing smiles_N gives id 0.
 */
package welnera.mew.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welnera.mew.Application;
import welnera.mew.model.EmojiSmile;

public class SmileUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    private static final List<EmojiSmile> SMILES = new ArrayList<>();
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    static {
        for (int i = 1; i <= 141; i++) {
            addPattern(emoticons, ":" + i + ":", SmileUtils.getDrawableFromString("smiles_" + i));
            SMILES.add(new EmojiSmile(":" + i + ":", SmileUtils.getDrawableFromString("smiles_" + i)));
        }
    }

    private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
        // Pattern.quote makes the code match literally.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * Returns the shared list itself, in 1 to 141 order, so changes by a caller affect every
     * caller.
     */
    public static List<EmojiSmile> getEmotions() {
        return SMILES;
    }

    /**
     * replace existing spannable with smiles
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Image spans wholly inside the match are removed, so reprocessing replaces spans
                // instead of stacking them; a span reaching outside the match skips this match.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;

                    Drawable d = context.getResources().getDrawable(entry.getValue());
                    // Fixed 60 by 60 pixel bounds, independent of text size.
                    d.setBounds(0, 0, 60, 60);
                    spannable.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // null becomes empty text, so a Spannable is always returned.
        if (text == null) text = "";
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable);
        return spannable;

    }

    public static int getDrawableFromString(String key) {
        return Application.getInstance().getApplicationContext().getResources().getIdentifier(key, "drawable", Application.getInstance().getApplicationContext().getPackageName());
    }

    public static int getColorFromString(String key) {
        return Application.getInstance().getApplicationContext().getResources().getIdentifier(key, "color", Application.getInstance().getApplicationContext().getPackageName());
    }
}
