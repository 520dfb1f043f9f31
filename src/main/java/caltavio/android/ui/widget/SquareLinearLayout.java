/*
 * Makes a LinearLayout measure as a square by handing one axis's measure spec to the standard
 * measure for both axes. The choice of axis is read once in the constructor from index 0 of the
 * SquareRelativeLayout styleable and defaults to width. A value of 0 selects the width spec, and
 * any other value selects the height spec.
 */
package caltavio.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import caltavio.android.R;

@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SquareLinearLayout extends LinearLayout {
    /**
     * The value 0 means the incoming width spec drives both dimensions.
     */
    private final static int WIDTH_ORIENTATION = 0x0;
    private final int mOrientation;

    public SquareLinearLayout(Context context) {
        super(context);
        mOrientation = WIDTH_ORIENTATION;
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SquareRelativeLayout,
                0, 0
        );
        try {
            // An attribute missing from the XML falls back to width, the same as the code-only
            // constructor.
            mOrientation = a.getInteger(0, WIDTH_ORIENTATION);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if reading the
            // attribute throws.
            a.recycle();
        }
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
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
            // For example, an exact width spec of 300 with a height spec of 500 measures the
            // layout against 300 on both axes.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
