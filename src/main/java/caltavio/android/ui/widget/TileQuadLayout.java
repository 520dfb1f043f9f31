/*
 * Arranges up to five children as a tile mosaic: child 0 is a big square on the left half, and
 * children 1 to 4 form a 2×2 grid of small squares in the right half. onMeasure derives both
 * square sizes from the width minus horizontal padding and stores them in fields, which onLayout
 * then reads. Layout therefore relies on a measure pass having run first. The view's height is the
 * big square size, whatever height the parent offers.
 */
package caltavio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TileQuadLayout extends ViewGroup {
    /**
     * Set in onMeasure; onLayout uses mWidth as the right edge of the rightmost tiles.
     */
    int mWidth;
    int mHeight;
    /**
     * Both square sizes are computed in onMeasure and read by onLayout; they stay 0 until the
     * first measure.
     */
    private int mBigSquareSize;
    private int mSmallSquareSize;

    public TileQuadLayout(Context context) {
        super(context);
    }

    public TileQuadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileQuadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // Each shared edge is pulled back by inc on both sides, so adjacent tiles are separated by
        // about paddingLeft. For example, paddingLeft 8 gives inc 4: tile 0 ends at big−4 and tile
        // 1 starts at big+4, leaving a gap of 8.
        int inc = getPaddingLeft() / 2;
        for (int j = 0; j < count; j++) {
            View child = getChildAt(j);
            if (child != null) {
                // A GONE child is skipped but keeps its index, so its slot in the mosaic stays
                // empty instead of being filled by the next child.
                if (child.getVisibility() != GONE) {
                    switch (j) {
                        //big Square, top left
                        case 0:
                            left = 0;
                            top = 0;
                            right = mBigSquareSize - inc;
                            bottom = mBigSquareSize;
                            break;
                        //small Square, top middle
                        case 1:
                            left = mBigSquareSize + inc;
                            top = 0;
                            right = mBigSquareSize + mSmallSquareSize - inc;
                            // The top-row tiles end at small−inc and the bottom row starts at
                            // small+inc, giving a vertical gap of 2·inc.
                            bottom = mSmallSquareSize - inc;
                            break;
                        //small Square, top right
                        case 2:
                            left = mBigSquareSize + mSmallSquareSize + inc;
                            top = 0;
                            // The right column stretches to the full measured width, which absorbs
                            // rounding left over from the quarter size.
                            right = mWidth;
                            bottom = mSmallSquareSize - inc;
                            break;
                        //small Square, bottom middle
                        case 3:
                            left = mBigSquareSize + inc;
                            top = mSmallSquareSize + inc;
                            right = mBigSquareSize + mSmallSquareSize - inc;
                            bottom = mBigSquareSize;
                            break;
                        //small Square, bottom right
                        case 4:
                            left = mBigSquareSize + mSmallSquareSize + inc;
                            top = mSmallSquareSize + inc;
                            right = mWidth;
                            bottom = mBigSquareSize;
                            break;
                    }
                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidthQuad = MeasureSpec.getSize(widthMeasureSpec);

        int paddingXTotal = getPaddingLeft() + getPaddingRight();

        // Example: width 400 with padding 8+8 leaves 384, so big = 192 and small = 96; width 401
        // with no padding gives big = round(200.5) = 201 and small = round(100.25) = 100.
        mBigSquareSize = Math.round((sizeWidthQuad - paddingXTotal) / 2f);
        mSmallSquareSize = Math.round((sizeWidthQuad - paddingXTotal) / 4f);

        int count = getChildCount();

        for (int j = 0; j < count; j++) {
            View child = getChildAt(j);
            if (child != null) {
                if (child.getVisibility() != GONE) {
                    if (j == 0) {
                        child.measure(
                                MeasureSpec.makeMeasureSpec(mBigSquareSize, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mBigSquareSize, MeasureSpec.EXACTLY)
                        );
                    } else {
                        // Small children are measured at exactly small−2 on each side, while
                        // onLayout assigns bounds that depend on inc instead.
                        child.measure(
                                MeasureSpec.makeMeasureSpec(mSmallSquareSize - 2, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mSmallSquareSize - 2, MeasureSpec.EXACTLY)
                        );
                    }
                }
            }
        }
        mWidth = sizeWidthQuad;
        // Height is always the big square size, so the heightMeasureSpec passed in is never
        // consulted.
        mHeight = mBigSquareSize;
        setMeasuredDimension(mWidth, mHeight);
    }
}
