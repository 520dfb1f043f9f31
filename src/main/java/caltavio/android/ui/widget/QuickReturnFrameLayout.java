package caltavio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A bar over a list or grid that slides out of sight while the list scrolls down and comes back
 * as soon as it scrolls up. It takes over the attached list's scroll listener and forwards every
 * scroll event to the listener set with setOnScrollListener. A bar in the lower half of its
 * parent slides down, one in the upper half slides up, by the max height.
 */
public class QuickReturnFrameLayout extends FrameLayout implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener mOnScrollListener;
    private int mMaxHeight;
    private int mLastFirstVisible;
    private int mLastTop;
    private boolean mHidden;

    public QuickReturnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(AbsListView list) {
        list.setOnScrollListener(this);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final View first = view.getChildAt(0);
        final int top = first == null ? 0 : first.getTop();
        if (firstVisibleItem > mLastFirstVisible || (firstVisibleItem == mLastFirstVisible && top < mLastTop)) {
            setHidden(true);
        } else if (firstVisibleItem < mLastFirstVisible || top > mLastTop) {
            setHidden(false);
        }
        mLastFirstVisible = firstVisibleItem;
        mLastTop = top;

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void setHidden(boolean hidden) {
        if (hidden == mHidden) {
            return;
        }
        mHidden = hidden;
        final View parent = (View) getParent();
        final int side = parent != null && getTop() + getHeight() / 2 > parent.getHeight() / 2 ? 1 : -1;
        animate().translationY(hidden ? side * mMaxHeight : 0);
    }
}
