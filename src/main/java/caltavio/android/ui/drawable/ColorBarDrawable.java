package caltavio.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the colors as equal bars with a 2 px white gap between them: HORIZONTAL bars stacked top
 * to bottom (the ROWS template), VERTICAL bars side by side (the COLUMNS template). No colors
 * leave plain white.
 */
public class ColorBarDrawable extends Drawable {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final Paint backgroundPaint;
    private final int[] themeColors;
    private final Orientation orientation;

    public ColorBarDrawable(int[] colors, Orientation orientation) {
        this.themeColors = colors;
        this.orientation = orientation;
        this.backgroundPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int paintWidth = bounds.right - bounds.left;
        int paintHeight = bounds.bottom - bounds.top;
        canvas.save();
        canvas.translate(bounds.left, bounds.top);

        backgroundPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, paintWidth, paintHeight, backgroundPaint);

        int count = themeColors == null ? 0 : themeColors.length;
        for (int i = 0; i < count; i++) {
            backgroundPaint.setColor(themeColors[i]);
            // Every bar but the first starts 1 px after its edge and every bar but the last stops
            // 1 px before it.
            int start = i == 0 ? 0 : 1;
            int end = i == count - 1 ? 0 : 1;
            if (orientation == Orientation.HORIZONTAL) {
                canvas.drawRect(0, paintHeight * i / count + start, paintWidth, paintHeight * (i + 1) / count - end, backgroundPaint);
            } else {
                canvas.drawRect(paintWidth * i / count + start, 0, paintWidth * (i + 1) / count - end, paintHeight, backgroundPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
