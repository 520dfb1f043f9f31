/*
 * Gives a RelativeLayout a square size by passing one axis's measure spec to the normal measure as
 * both width and height. The constructors read an orientation integer from index 0 of the
 * SquareRelativeLayout styleable, defaulting to width. Measuring then uses the width spec when
 * that integer is 0 and the height spec otherwise.
 */
package caltavio.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import caltavio.android.R;

@SuppressWarnings("unused")
public class SquareRelativeLayout extends RelativeLayout {
    /**
     * The value 0 makes the width spec decide both dimensions.
     */
    private final static int WIDTH_ORIENTATION = 0x0;
    private final int mOrientation;

    public SquareRelativeLayout(Context context) {
        super(context);
        mOrientation = WIDTH_ORIENTATION;
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SquareRelativeLayout,
                0, 0
        );
        try {
            // Without the attribute, the default keeps width as the driving axis.
            mOrientation = a.getInteger(0, WIDTH_ORIENTATION);
        } finally {
            // The finally block recycles the TypedArray even when getInteger fails.
            a.recycle();
        }
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SquareRelativeLayout,
                0, 0
        );

        try {
            mOrientation = a.getInteger(0, WIDTH_ORIENTATION);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == WIDTH_ORIENTATION) {
            // Reusing widthMeasureSpec for height means the view ignores any height its parent
            // offered.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
