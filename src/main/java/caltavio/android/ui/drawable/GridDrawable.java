/*
 * Draws a two-by-two grid of four colors over a white fill inside the drawable's bounds; with any
 * other number of colors, only the white fill is drawn.
 */
package caltavio.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import caltavio.android.util.ArrayUtils;

public class GridDrawable extends Drawable {

    private final Paint backgroundPaint;
    private int[] themeColors;

    /**
     * The array is stored as given, and draw reads it on every call.
     */
    public GridDrawable(int[] colors) {
        this.themeColors = colors;
        this.backgroundPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int paintWidth = bounds.right - bounds.left;
        int paintHeight = bounds.bottom - bounds.top;
        canvas.save();
        // Translating to the bounds' top-left lets every rect below use local coordinates; save
        // and restore undo this so the canvas returns to its earlier state.
        canvas.translate(bounds.left, bounds.top);

        backgroundPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, paintWidth, paintHeight, backgroundPaint);
        // grid
        if(ArrayUtils.size(themeColors) == 4) {
            // Each cell stops one pixel short of the midlines, leaving a white gap between cells:
            // a width of 100 gives a half of 50, so the left cells end at 49 and the right cells
            // start at 51.
            int halfWidth = paintWidth / 2;
            int halfHeight = paintHeight / 2;
            backgroundPaint.setColor(themeColors[0]);
            canvas.drawRect(0, 0, halfWidth-1, halfHeight-1, backgroundPaint);
            backgroundPaint.setColor(themeColors[1]);
            canvas.drawRect(halfWidth+1, 0, paintWidth, halfHeight-1, backgroundPaint);
            backgroundPaint.setColor(themeColors[2]);
            canvas.drawRect(0, halfHeight+1, halfWidth-1, paintHeight, backgroundPaint);
            backgroundPaint.setColor(themeColors[3]);
            canvas.drawRect(halfWidth+1, halfHeight+1, paintWidth, paintHeight, backgroundPaint);
        }
        canvas.restore();
    }

    /**
     * Alpha and color filter calls have no effect, and the drawable always reports itself as
     * opaque.
     */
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
