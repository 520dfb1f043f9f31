/*
 * Binds favorite lists as rows of a simple list. The three overridden bind hooks cover a filled
 * list, an empty list and the trailing "new list" cell. Filled and empty lists share one row
 * layout and one binding path, while the new cell has its own layout. A row's look depends on the
 * inherited current color, the selection-mode flag and the selected positions. It also depends on
 * this class's permanently selected position, which marks one row with a gray background and
 * arrows when selection mode is off.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.FavoritesService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class FavoriteListsSimpleListAdapter extends FavoriteListsAdapter {

    /**
     * Row index drawn as the permanently highlighted list. At -1 it matches no row, because list
     * positions start at 0, so nothing is highlighted until a setter is called.
     */
    private int mPermanentSelectedPosition = -1;

    /**
     * Subtitle texts are loaded once. getSubtitle replaces any "%@" in the single and multiple
     * forms with the count and uses the zero form as it is.
     */
    private final String mEmptySubtitleText;
    private final String mSingleItemSubtitleText;
    private final String mMultipleItemSubtitleText;

    public FavoriteListsSimpleListAdapter(final Context context, final int currentColor, final boolean allowMultiSelection, final boolean withNewContentCell) {
        super(context, currentColor, allowMultiSelection, withNewContentCell);
        mEmptySubtitleText = context.getString(R.string.translations_app_share_favorites_selectionCountZero);
        mSingleItemSubtitleText = context.getString(R.string.translations_app_share_favorites_selectionCountSingle);
        mMultipleItemSubtitleText = context.getString(R.string.translations_app_share_favorites_selectionCount);
    }

    /**
     * Only stores the position. Rows already on screen keep their old look until their next bind,
     * so use the notifying variant while the list is visible.
     */
    public void setPermanentSelectedPosition(final int position) {
        mPermanentSelectedPosition = position;
    }

    /**
     * Stores the position and rebinds every visible row, so the old highlight is cleared and the
     * new one drawn in one pass.
     */
    public void setPermanentSelectedPositionAndNotifyChanges(final int position) {
        mPermanentSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Filled and empty lists look the same in this adapter, so both hooks go through
     * bindAndPopulateItem.
     */
    @Override
    protected View bindAndPopulateListWithContent(final Pair<VmList, List<Item>> objectAtPosition, int position, final View convertView, final ViewGroup parent) {
        return bindAndPopulateItem(objectAtPosition, position, convertView, parent);
    }

    @Override
    protected View bindAndPopulateEmptyList(final Pair<VmList, List<Item>> objectAtPosition, int position, final View convertView, final ViewGroup parent) {
        return bindAndPopulateItem(objectAtPosition, position, convertView, parent);
    }

    /**
     * Reuses convertView through its ViewHolder tag or inflates a new row, then sets title, count
     * subtitle, decorator, highlight and checkbox. The highlight is resolved before the
     * selection-mode block so that selection mode can override it: there the arrows are hidden and
     * the background reset even on the permanent row. A null pair returns the bare row, and a
     * recycled row then keeps the previous list's content.
     */
    private View bindAndPopulateItem(final Pair<VmList, List<Item>> objectAtPosition, int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View result = convertView;
        // View lookups and font setup run only on inflation. The holder is stored as the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.favorite_list_listitem, parent, /* attachToRoot = */ false);

            holder.title = (TextView) convertView.findViewById(R.id.favorite_list_name);
            holder.subTitle = (TextView) convertView.findViewById(R.id.favorite_list_subtitle);
            holder.aux_view = convertView.findViewById(R.id.favorite_list_checkbox);
            holder.decorator = convertView.findViewById(R.id.favorite_list_decorator);
            holder.arrow = convertView.findViewById(R.id.favorite_list_arrow);
            holder.arrow_secondary = convertView.findViewById(R.id.favorite_list_arrow_white);

            FontUtil.setCustomFont(mInflater.getContext(), holder.title);
            FontUtil.setCustomFont(mInflater.getContext(), holder.subTitle);

            convertView.setTag(holder);

            result = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (objectAtPosition == null) {
            return result;
        }

        final VmList favoriteList = objectAtPosition.first;

        holder.title.setText(favoriteList.getTitle());
        holder.subTitle.setText(getSubtitle(ArrayUtils.size((favoriteList.getItemIds()))));

        // The decorator and both arrows are null-checked, while title, subtitle and checkbox are
        // used directly.
        if (holder.decorator != null) {
            holder.decorator.setBackgroundColor(mCurrentColor);
        }

        if (position == mPermanentSelectedPosition) {
            convertView.setBackgroundResource(R.drawable.bg_gray_light);
            if (holder.arrow != null && holder.arrow_secondary != null) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.arrow_secondary.setVisibility(View.VISIBLE);
                // The triangle shape inside each arrow background is tinted: the main arrow with
                // the current color, the secondary one white.
                DrawableUtils.setColorDrawableShape(holder.arrow.getBackground(), R.id.shape_triangle, mCurrentColor);
                DrawableUtils.setColorDrawableShape(holder.arrow_secondary.getBackground(), R.id.shape_triangle, Color.WHITE);
            }
        } else {
            // Rows that are not highlighted must reset the background and hide the arrows
            // explicitly, because a recycled view may come from the highlighted row.
            convertView.setBackgroundResource(R.drawable.selectable_bg_transparent2graylight);
            UiUtil.viewGone(holder.arrow);
            UiUtil.viewGone(holder.arrow_secondary);
        }

        if (mIsInSelectionMode) {
            UiUtil.viewGone(holder.arrow);
            UiUtil.viewGone(holder.arrow_secondary);
            // in selection mode no highlights for the current list
            convertView.setBackgroundResource(R.drawable.selectable_bg_transparent2graylight);

            // The default favorite list gets no checkbox and so shows no selection state. Other
            // lists show the checked icon and a gray background when their position is selected.
            if (!FavoritesService.isDefaultFavoriteList(favoriteList)) {
                UiUtil.viewVisible(holder.aux_view);
                if (mSelectedPositions.get(position)) {
                    convertView.setBackgroundResource(R.drawable.bg_gray_light);
                    holder.aux_view.setBackgroundResource(R.drawable.ic_menu_check_enable);
                } else {
                    holder.aux_view.setBackgroundResource(R.drawable.selectable_ic_menu_check);
                }
            } else {
                UiUtil.viewGone(holder.aux_view);
            }

        } else {
            UiUtil.viewGone(holder.aux_view);
        }

        return result;
    }

    /**
     * Picks the text by count. 0 gives the zero text untouched, 1 the single text, and anything
     * else the multiple text, each with "%@" replaced by the count. For example, 3 items yield the
     * multiple text with "3" in place of "%@".
     */
    private String getSubtitle(final int favoriteListSize) {
        return favoriteListSize == 0
                ? mEmptySubtitleText
                : favoriteListSize == 1
                ? mSingleItemSubtitleText.replace("%@", String.valueOf(favoriteListSize))
                : mMultipleItemSubtitleText.replace("%@", String.valueOf(favoriteListSize));
    }

    /**
     * Builds the trailing "new list" cell from its own layout. Only the title and a vertical line
     * figure are looked up, and the title takes the current color.
     */
    @Override
    protected View bindAndPopulateNewElement(View convertView, ViewGroup parent) {
        ViewHolder holder;
        View result = convertView;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.favorite_list_listitem_new, parent, /* attachToRoot = */ false);

            holder.title = (TextView) convertView.findViewById(R.id.favorite_list_name);
            holder.aux_view = convertView.findViewById(R.id.favorite_list_new_figure_line_ver);

            FontUtil.setCustomFont(mInflater.getContext(), holder.title);

            convertView.setTag(holder);

            result = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When Utils.hasHoneycomb() is false, the vertical line gets a -90 degree rotate animation
        // from UiUtil.createRotateAnimation; otherwise it stays as laid out.
        if (!Utils.hasHoneycomb()) {
            holder.aux_view.setAnimation(UiUtil.createRotateAnimation(-90f));
        }

        holder.title.setTextColor(mCurrentColor);

        return result;
    }

    /**
     * Caches row subviews. aux_view is the checkbox in list rows and the vertical line figure in
     * the new cell, where subTitle, decorator and the arrows stay null.
     */
    static class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public View aux_view;
        public View decorator;
        public View arrow;
        public View arrow_secondary;
    }
}
