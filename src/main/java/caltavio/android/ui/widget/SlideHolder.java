package caltavio.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a main view (first child, filling the holder) and a panel (second child, its own width,
 * drawn over the main view) that slides in from one side and out again. The direction names the
 * side the panel sits on: -1 left, 1 right. While disabled the panel does not open; it can still
 * close. The OnSlideListener hears when a slide starts, each step of it and when it completes.
 */
public class SlideHolder extends FrameLayout {

    public static final int DIRECTION_LEFT = -1;
    public static final int DIRECTION_RIGHT = 1;

    private static final int DURATION_MS = 300;

    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);

        void onPanelSlide(int mainViewOffset);

        void onStartSliding(boolean opening);
    }

    private int mDirection = DIRECTION_LEFT;
    private float mSpeed = 1f;
    private boolean mOpened;
    /** Where the panel is or is sliding to. */
    private boolean mTargetOpen;
    /** How much of the panel shows, from 0 (closed) to 1 (open). */
    private float mFraction;
    private ValueAnimator mAnimator;
    private OnSlideListener mListener;

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setDirection(int direction) {
        mDirection = direction;
        requestLayout();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean open() {
        return isEnabled() && slide(true);
    }

    public boolean close() {
        return slide(false);
    }

    public boolean toggle() {
        return mTargetOpen ? close() : open();
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Starts a slide unless the panel is already there or on its way. */
    private boolean slide(final boolean opening) {
        if (opening == mTargetOpen) {
            return false;
        }
        mTargetOpen = opening;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float target = opening ? 1f : 0f;
        if (mListener != null) {
            mListener.onStartSliding(opening);
        }
        final View panel = getPanel();
        if (panel == null || panel.getWidth() == 0) {
            // Not laid out yet: nothing to animate.
            setFraction(target);
            finish(opening);
            return true;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration((long) (DURATION_MS * Math.abs(target - mFraction) / mSpeed));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFraction((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    finish(opening);
                }
            }
        });
        mAnimator.start();
        return true;
    }

    private void finish(boolean opened) {
        mOpened = opened;
        if (mListener != null) {
            mListener.onSlideCompleted(opened);
        }
    }

    private void setFraction(float fraction) {
        mFraction = fraction;
        final View panel = getPanel();
        if (panel != null) {
            panel.setTranslationX(-mDirection * panel.getWidth() * (fraction - 1f));
            if (mListener != null) {
                mListener.onPanelSlide((int) (panel.getWidth() * fraction));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final View panel = getPanel();
        if (panel != null) {
            final int width = panel.getMeasuredWidth();
            final int left = mDirection == DIRECTION_RIGHT ? r - l - getPaddingRight() - width : getPaddingLeft();
            panel.layout(left, panel.getTop(), left + width, panel.getBottom());
            panel.setTranslationX(-mDirection * width * (mFraction - 1f));
        }
    }
}
