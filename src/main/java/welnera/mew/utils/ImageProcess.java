package welnera.mew.utils;

import android.graphics.Bitmap;

public class ImageProcess {
    /**
     * Scales the bitmap, keeping its aspect ratio, so that its longer side is size pixels.
     */
    public static Bitmap ResizeBitmap(Bitmap src, int size) {
        int width = src.getWidth(), height = src.getHeight();
        float scale = (float) size / Math.max(width, height);
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
