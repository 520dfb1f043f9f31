/*
 * Static helpers for Android views, built around null checks and API-level branches that choose
 * between the newer platform call and its older or deprecated fallback. They cover visibility,
 * list and scroll positioning posted to the view's message queue, grid column widths, and fitting
 * text by measuring it in an off-screen StaticLayout. They also unwrap adapters hidden behind a
 * HeaderViewListAdapter, control the soft keyboard and provide a RecyclerView spacing decoration.
 * The outer class holds no fields.
 */
package caltavio.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class UiUtil {

    /**
     * A null view is ignored. Hidden views are set to GONE, so they also give up their layout
     * space.
     */
    public static void viewVisibility(View v, boolean visible) {
        if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void viewVisible(View v) {
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    public static void viewGone(View v) {
        if (v != null) v.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the root is null or contains no view with that id.
     */
    public static void viewGoneInRootView(View rootView, int viewId) {
        if (rootView != null) {
            viewGone(rootView.findViewById(viewId));
        }
    }

    /**
     * Unlike the visibility helpers, this needs a non-null v. The branch keeps the deprecated
     * setBackgroundDrawable for platforms older than the one that added setBackground.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundDrawable(View v, Drawable backgroundDrawable) {
        if (Utils.hasJellyBean()) {
            v.setBackground(backgroundDrawable);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(backgroundDrawable);
        }
    }


    /**
     * An offset of 0 puts the item at the top edge. On older platforms the list jumps straight to
     * the position without animating.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void smoothScrollToPositionFromTop(final AbsListView view, final int position) {
        if (view != null) {
            if (Utils.hasHoneycomb()) {
                view.smoothScrollToPositionFromTop(position, 0);
            } else {
                view.setSelection(position);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void smoothScrollToPosition(final AbsListView view, final int position) {
        if (view != null) {
            if (Utils.hasHoneycomb()) {
                view.smoothScrollToPosition(position);
            } else {
                view.setSelection(position);
            }
        }
    }

    /**
     * Clears the list view's focus and scrolls it to a position on the next UI loop.
     */
    public static void postScrollToPosition(final AbsListView view, final int position) {
        if (view != null) {
            view.clearFocus();
            // Posting delays the jump until work already queued on the view, such as a pending
            // layout, has run, so the selection applies to the laid-out list.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setSelection(position);
                    }
                }
            });
        }
    }

    /**
     * isAlive is checked first because calling remove on a dead ViewTreeObserver throws
     * IllegalStateException.
     */
    @SuppressLint("NewApi")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener victim) {
        if (vto.isAlive()) {
            if (Utils.hasJellyBean()) {
                vto.removeOnGlobalLayoutListener(victim);
            } else {
                //noinspection deprecation
                vto.removeGlobalOnLayoutListener(victim);
            }
        }
    }

    /**
     * The start and end angles are equal and the duration is 0, so nothing moves.
     * setFillAfter(true) keeps the view drawn rotated by degrees around its centre once the
     * animation has run.
     */
    public static Animation createRotateAnimation(float degrees) {
        final RotateAnimation rotateAnimation = new RotateAnimation(degrees, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(0); // We do not animate
        return rotateAnimation;
    }


    /**
     * Get column width
     *
     * @return column width
     */
    @SuppressLint("NewApi")
    public static int getColumnWidth(GridView gridView) {
        int columnWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            columnWidth = gridView.getColumnWidth();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int horizontalSpace = gridView.getHorizontalSpacing();
            int lPad = gridView.getPaddingLeft();
            int rPad = gridView.getPaddingRight();
            int numColumns = gridView.getNumColumns();
            int width = gridView.getWidth();
            // Rebuilds the width from the grid's own geometry. With width 1000, padding 20 and 20,
            // spacing 10 and 3 columns: (1000 - 40 + 10) / 3 - 10 = 313, and three columns of 313
            // plus two gaps of 10 fill 959 of the 960 pixels. Below Honeycomb the method returns
            // 0.
            columnWidth = (width - lPad - rPad + horizontalSpace) / numColumns - horizontalSpace;
        }
        return columnWidth;
    }

    /**
     * Get column width; on older platforms it is computed from the given number of columns
     * and the grid's horizontal spacing.
     *
     * @return column width
     */
    @SuppressLint("NewApi")
    public static int getColumnWidth(GridView gridView, int numColumns, int horizontalSpace) {
        int columnWidth = 0;
        // On Honeycomb and later, numColumns and horizontalSpace are ignored and the grid is asked
        // directly. Below that, the same formula uses the caller's values, so numColumns must be
        // positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            columnWidth = getColumnWidth(gridView);
        } else {
            int lPad = gridView.getPaddingLeft();
            int rPad = gridView.getPaddingRight();
            int hSpace = horizontalSpace;
            int width = gridView.getWidth();
            columnWidth = (width - lPad - rPad + hSpace) / numColumns - hSpace;
        }
        return columnWidth;
    }

    /**
     * Starts with viewHeight as the text size and steps down by 4 until the measured text fits the
     * height or the size reaches 10. For viewHeight 30, if sizes 30 and 26 overflow but 22 fits,
     * 22 is returned. A viewHeight of 10 or less is returned unchanged, and the floor of 10 is
     * returned even when the text still overflows.
     */
    public static float calculateMinTextSizeToFitInPx(CharSequence text, int maxWidth, int viewHeight) {

        final float startSize = 10f; // Smallest text size that is still readable
        float targetTextSize = viewHeight;

        int textHeight = calcTextHeight(text, maxWidth, targetTextSize);

        while (textHeight > viewHeight && targetTextSize > startSize) {
            targetTextSize = Math.max(targetTextSize - 4f, startSize);
            textHeight = calcTextHeight(text, maxWidth, targetTextSize);
        }

        return targetTextSize;
    }

    // Set the text size of the paint object and use a static layout to render text off screen before measuring
    public static int calcTextHeight(CharSequence text, int maxWidth, float textSize) {
        final TextPaint paint = new TextPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // A spacing multiplier of 1 with 0 extra gives plain line height, and includePad true adds
        // the font's top and bottom padding to the measured height. maxWidth decides where lines
        // wrap.
        final StaticLayout staticLayout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        return staticLayout.getHeight();
    }

    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The drawing cache is left enabled afterwards. The returned bitmap is the decor view's
        // own cached bitmap, not a separate copy.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static Spanned replaceHtmlNewLine(String text) {
        // Each run of carriage returns and line feeds becomes one <br />, so a blank line between
        // paragraphs collapses into a single break. The rest of the text is parsed as HTML.
        return Html.fromHtml(text.replaceAll("[\n\r]+", "<br />"));
    }

    public static void postScrollTo(final ScrollView view, final int x, final int y) {
        if (view != null) {
            // Posted so the scroll runs after work already queued on the view, such as a pending
            // layout.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.scrollTo(x, y);
                    }
                }
            });
        }
    }


    /**
     * Notifies the view's base adapter of a data change, if there is one. The adapter may be wrapped by
     * {@link HeaderViewListAdapter}, in which case the wrapped adapter is notified.
     */
    @SuppressWarnings("ConstantConditions")
    public static void notifyDataSetChangedIfAny(AdapterView<?> view) {
        if (view != null) {
            final Adapter adapter = view.getAdapter();
            BaseAdapter baseAdapter = null;
            // A wrapped adapter is cast to BaseAdapter, so any other wrapped type throws
            // ClassCastException. A null adapter, or one of another type, is left unnotified.
            if (adapter instanceof BaseAdapter) {
                baseAdapter = (BaseAdapter) adapter;
            } else if (adapter instanceof HeaderViewListAdapter) {
                baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns view's base adapter. Works for adapter with header view. The adapter may be warped by {@link HeaderViewListAdapter},
     * but this helper method fixes that problem.
     * Returns null if such adapter can't be found.
     *
     * @return Base adapter
     */
    public static BaseAdapter getUnderlyingBaseAdapter(AdapterView<?> view) {
        if (view == null) return null;

        final Adapter adapter = view.getAdapter();
        BaseAdapter baseAdapter = null;
        // Uses the same unwrapping as notifyDataSetChangedIfAny. Returns null when the view has no
        // adapter or has one of another type.
        if (adapter instanceof BaseAdapter) {
            baseAdapter = (BaseAdapter) adapter;
        } else if (adapter instanceof HeaderViewListAdapter) {
            baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return baseAdapter;
    }

    /**
     * Returns view's adapter.
     * Returns null if the view is null.
     *
     * @return adapter
     */
    public static RecyclerView.Adapter getUnderlyingBaseAdapter(RecyclerView view) {
        if (view == null) return null;
        return view.getAdapter();
    }

    public static void hideKeyboard(View view) {
        Context ctx = view.getContext();
        if (ctx != null) {
            final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = view.getWindowToken();
            // A view that is not attached to a window has no token, and then the keyboard is left
            // as it is.
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public static void showKeyboard(View view) {
        Context ctx = view.getContext();
        if (ctx != null) {
            final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus is requested first so that this view is the input method's target when the
            // keyboard is asked to show.
            view.requestFocus();
            imm.showSoftInput(view, 0);

        }
    }

    /**
     * Removes the text of the action mode's Done button.
     */
    public static void removeActionModeCloseButtonText(Activity activity) {
        if (activity != null) {
            // The close button belongs to the platform, so its id is looked up by name in the
            // system resources. The view found is assumed to be a LinearLayout.
            final int doneButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
            final View doneButton = activity.findViewById(doneButtonId);
            if (doneButton != null) {
                final LinearLayout ll = (LinearLayout) doneButton;
                if (ll.getChildCount() > 1) {
                    // the text is in the second child view
                    final View childView = ll.getChildAt(1);
                    if (childView instanceof TextView) {
                        ((TextView) childView).setText("");
                    }
                }
            }
        }
    }

    /**
     * @param activity the activity
     * @return the number of columns of about 210dp that fit into the screen width
     */
    public static int numberOfColumns(final Activity activity) {
        final Display display = activity.getWindowManager()
                .getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts the screen width to dp before dividing. For example, 800 pixels at density 1.5
        // is about 533 dp, and 533 / 210 rounds to 3. Widths under 105 dp round to 0 columns.
        float dpWidth = outMetrics.widthPixels / density;
        final int columnWidthDp = 210;
        return Math.round(dpWidth / columnWidthDp);
    }

    /**
     * Gives each item space on its left, right and bottom but none on top. Rows are therefore
     * separated by space once, while items side by side end up twice space apart.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }
}
