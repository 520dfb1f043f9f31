/*
 * Lays out children like words in a paragraph. onMeasure and onLayout walk the children with the
 * same wrap rule: the first sizes the view and the second places each child. The two must change
 * together, or children land outside the measured area. GONE children are skipped in both passes.
 * The generate methods turn any params into MarginLayoutParams so that the casts in both passes
 * hold.
 */
package caltavio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places children left to right and wraps onto a new row when the next child does not fit the
 * width. Child margins are kept; a row is as high as its highest child.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without a width limit everything goes in one row.
        final int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        // x is the right edge of the current row so far, margins included, and y is the top of the
        // current row.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full spec with no width used, so a child is never
            // narrowed to fit the space left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > padding test keeps the first child of a row in place even when it is wider
            // than the room, so no row is ever empty; a child that wide sits on a row of its own.
            // For example, with width 300, no padding and three children 120 wide, the third needs
            // 360 > 300, so it starts the second row at x 0.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // widest records the longest row reached, left padding included.
            widest = Math.max(widest, x);
        }
        // resolveSize keeps the wanted size under AT_MOST unless the limit is smaller, and takes
        // the spec size under EXACTLY.
        final int width = resolveSize(widest + getPaddingRight(), widthMeasureSpec);
        final int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here the limit is the width the parent actually gave (r - l less the right padding), not
        // the measure spec.
        final int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Margins shift the child inside its slot. w includes them, so the next child starts
            // after this child's right margin.
            final int left = x + lp.leftMargin;
            final int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params from another kind of parent are copied into MarginLayoutParams. Their margins are
        // kept when present and are zero otherwise.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
