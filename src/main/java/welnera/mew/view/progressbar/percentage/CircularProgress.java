/*
 * Draws a progress arc over a background circle, with the percentage as centred text. Each setter
 * changes one of three paints and calls invalidate() so that onDraw repaints. The oval is
 * recomputed on every draw from the view size and the wider stroke.
 */
package welnera.mew.view.progressbar.percentage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top to the progress (0..100) with the percentage in its
 * centre. Stroke widths are in px, the text size in sp.
 */
public class CircularProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(10);
        ring.setColor(Color.WHITE);
        track.setStyle(Paint.Style.STROKE);
        // The track's stroke width is never set here and starts at 0, so the track stays hidden
        // until setBackgroundStrokeWidth gives it a positive width.
        track.setColor(0x33FFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.WHITE);
        setTextSize(12);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        ring.setColor(color);
        invalidate();
    }

    public void setProgressStrokeWidth(int width) {
        ring.setStrokeWidth(width);
        invalidate();
    }

    public void setBackgroundStrokeWidth(int width) {
        track.setStrokeWidth(width);
        invalidate();
    }

    public void setRoundEdge(boolean round) {
        ring.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    public void setTextSize(int sp) {
        // Converts sp to pixels with the display metrics, so the label follows the user's font
        // scale.
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTextColor(int color) {
        text.setColor(color);
        invalidate();
    }

    public void setShadow(boolean shadow) {
        if (shadow) {
            ring.setShadowLayer(4, 0, 2, 0x66000000);
            text.setShadowLayer(4, 0, 2, 0x66000000);
        } else {
            ring.clearShadowLayer();
            text.clearShadowLayer();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so the oval is inset by half the wider stroke to
        // keep both strokes inside the view. For example, a 10 px ring in a 200 px view gives an
        // oval from 5 to 195.
        float inset = Math.max(ring.getStrokeWidth(), track.getStrokeWidth()) / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (track.getStrokeWidth() > 0) canvas.drawOval(oval, track);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps 3.6 degrees per percent.
        // Progress 25 gives 90 degrees, a quarter ring ending at 3 o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ring);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline and
        // centres the glyphs vertically on the view's middle.
        canvas.drawText(progress + "%", getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
