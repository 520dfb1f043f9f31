/*
 * Draws a row of equal bars across the padded width, one per page, with fixed gaps between them.
 * Callers set the page count and the current page, and each setter redraws. The height is the line
 * thickness plus vertical padding, and the width is what the parent gives.
 */
package caltavio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one line per page side by side, the current page's line highlighted. Unlike a pager
 * indicator it is driven by hand through setCount and setCurrentItem.
 */
public class ManualLinePageIndicator extends View {

    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mGap;
    private final float mLineHeight;
    private int mCount;
    private int mCurrentItem;

    public ManualLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        // Gap and thickness are 4 dp and 3 dp scaled by the density, for example 12 px and 9 px at
        // density 3.
        mGap = 4 * density;
        mLineHeight = 3 * density;
        mPaintSelected.setColor(Color.DKGRAY);
        mPaintUnselected.setColor(Color.LTGRAY);
    }

    public void setCount(int count) {
        mCount = count;
        // A current page past the new count falls back to the first page. setCurrentItem has no
        // such check, so an out-of-range item highlights no line.
        if (mCurrentItem >= count) {
            mCurrentItem = 0;
        }
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = (int) Math.ceil(mLineHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages nothing is drawn, which also keeps the division by mCount below from
        // dividing by zero.
        if (mCount <= 0) {
            return;
        }
        final float left = getPaddingLeft();
        final float width = getWidth() - left - getPaddingRight();
        // For example, width 100, a 4 px gap and 3 pages give (100 - 8) / 3 ≈ 30.67 px per line,
        // starting at 0, 34.67 and 69.33 from the left padding.
        final float lineWidth = (width - mGap * (mCount - 1)) / mCount;
        // This centres the line vertically within the padded height.
        final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mLineHeight) / 2;
        for (int i = 0; i < mCount; i++) {
            final float x = left + i * (lineWidth + mGap);
            canvas.drawRect(x, top, x + lineWidth, top + mLineHeight, i == mCurrentItem ? mPaintSelected : mPaintUnselected);
        }
    }
}
