/*
 * Loads images with Picasso through overloads that differ in placeholder, error image, target size
 * and callback. Each does nothing when context is null; context is otherwise unused, since
 * Picasso.get() is the shared instance. url must not be null, because each overload calls equals
 * on it.
 */
package welnera.mew.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PicassoUtils {

    private static final String EMPTY_CHARACTER = "";

    public static void with(Context context, String url, int idThumb, int errorThumb, ImageView imageView) {
        if (context != null) {
            // An empty url skips the request and shows errorThumb at once, so the placeholder
            // never appears.
            if (url.equals(EMPTY_CHARACTER)) {
                Picasso.get().load(errorThumb).into(imageView);
            } else {
                Picasso.get().load(url).placeholder(idThumb).error(errorThumb).into(imageView);
            }
        }
    }

    public static void with(Context context, String url, int idThumb, int errorThumb, ImageView imageView, com.squareup.picasso.Callback callback) {
        if (context != null) {
            // With an empty url the callback is never invoked.
            if (url.equals(EMPTY_CHARACTER)) {
                Picasso.get().load(errorThumb).into(imageView);
            } else {
                Picasso.get().load(url).placeholder(idThumb).error(errorThumb).into(imageView, callback);
            }
        }
    }

    public static void with(Context context, String url, int idThumb, int errorThumb, int measureWidth, int measureHeight, ImageView imageView, com.squareup.picasso.Callback callback) {
        if (context != null) {
            if (url.equals(EMPTY_CHARACTER)) {
                Picasso.get().load(errorThumb).into(imageView);
            } else {
                // resize decodes to exactly measureWidth by measureHeight with no crop set, so 200
                // by 100 stretches a square photo.
                Picasso.get().load(url).placeholder(idThumb).error(errorThumb).resize(measureWidth, measureHeight).into(imageView, callback);
            }
        }
    }

    public static void with(Context context, String url, int idThumb, int errorThumb, int measureWidth, int measureHeight, ImageView imageView) {
        if (context != null) {
            if (url.equals(EMPTY_CHARACTER)) {
                Picasso.get().load(errorThumb).into(imageView);
            } else {
                Picasso.get().load(url).placeholder(idThumb).error(errorThumb).resize(measureWidth, measureHeight).into(imageView);
            }
        }
    }

    public static void with(Context context, String url, int errorThumb, ImageView imageView) {
        if (context != null) {
            if (url.equals(EMPTY_CHARACTER)) {
                Picasso.get().load(errorThumb).into(imageView);
            } else {
                Picasso.get().load(url).error(errorThumb).into(imageView);
            }
        }
    }

    public static void with(Context context, String url, ImageView imageView) {
        // Without an error image, an empty url leaves the view showing what it had before.
        if (context != null && !url.equals(EMPTY_CHARACTER)) {
            Picasso.get().load(url).into(imageView);
        }
    }
}
