/*
 * Binds favorite lists as tiles, using separate layouts for a filled list, an empty list and the
 * trailing "new list" cell. Each layout reuses recycled views through a ViewHolder tag. Filled
 * tiles show the title with the item count and load up to MAX_IMAGES item pictures through Picasso
 * into a main image and sub images. Selection state comes from the inherited selection-mode flag
 * and selected positions, and the current color tints the new cell's title. Unlike the list
 * variant, there is no permanently highlighted tile.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class FavoriteListsTileAdapter extends FavoriteListsAdapter {

    public FavoriteListsTileAdapter(final Context context, final int currentColor, final boolean allowMultiSelection, final boolean withNewContentCell) {
        super(context, currentColor, allowMultiSelection, withNewContentCell);
    }

    /**
     * Reuses or inflates a filled tile, then sets the title, the selection look and the images. A
     * null pair returns the row untouched.
     */
    @Override
    protected View bindAndPopulateListWithContent(final Pair<VmList, List<Item>> objectAtPosition, int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View result = convertView;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.favorite_list_tileitem_fill, parent, /* attachToRoot = */ false);

            holder.title = (TextView) convertView.findViewById(R.id.favorite_list_name);
            holder.aux_view = convertView.findViewById(R.id.favorite_list_checkbox);
            holder.main_image = (ImageView) convertView.findViewById(R.id.favorite_list_tile_main_image);
            holder.sub_image1 = (ImageView) convertView.findViewById(R.id.favorite_list_tile_image1);
            holder.sub_image2 = (ImageView) convertView.findViewById(R.id.favorite_list_tile_image2);
            holder.sub_image3 = (ImageView) convertView.findViewById(R.id.favorite_list_tile_image3);
            holder.sub_image4 = (ImageView) convertView.findViewById(R.id.favorite_list_tile_image4);

            FontUtil.setCustomFont(mInflater.getContext(), holder.title);

            convertView.setTag(holder);

            result = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (objectAtPosition == null) {
            return result;
        }

        final VmList favoriteList = objectAtPosition.first;
        final List<Item> itemList = objectAtPosition.second;

        // The count comes from the list's item ids, so a list titled Shoes with 4 ids reads "Shoes
        // (4)". The image loop below uses the separately passed item list instead.
        holder.title.setText(favoriteList.getTitle() + " (" + ArrayUtils.size((favoriteList.getItemIds())) + ")");

        // The checkbox appears only for non-default lists in selection mode. The background is set
        // in every branch, so a recycled tile never keeps an earlier selection look.
        if (mIsInSelectionMode && !FavoritesService.isDefaultFavoriteList(favoriteList)) {
            UiUtil.viewVisible(holder.aux_view);
            if (mSelectedPositions.get(position)) {
                holder.aux_view.setBackgroundResource(R.drawable.ic_menu_check_enable);
                convertView.setBackgroundResource(R.drawable.vm_bg_favoritelist_selected);
            } else {
                holder.aux_view.setBackgroundResource(R.drawable.selectable_ic_menu_check);
                convertView.setBackgroundResource(R.drawable.vm_selectable_bg_favoritelist);
            }
        } else {
            UiUtil.viewGone(holder.aux_view);
            convertView.setBackgroundResource(R.drawable.vm_selectable_bg_itemresult);
        }

        // Images are bound only when the pair carries items and the layout has a main image view.
        if (ArrayUtils.size(itemList) > 0 && holder.main_image != null) {
            for (int i = 0; i < MAX_IMAGES; i++) {
                // Each slot index is tried against the item list: a non-null item loads into that
                // slot, and a null clears it.
                Item item = ArrayUtils.getItemOrNull(itemList, i);
                if (item != null) {
                    // Picasso loads the detail image resized to 200x200 and centered inside. It
                    // shows the placeholder while loading and the error drawable on failure.
                    ImageProvider
                            .getPicasso(mInflater.getContext())
                            .load(item.getImageDetailUrl())
                            .resize(200, 200)
                            .placeholder(R.drawable.placeholder_item)
                            .centerInside()
                            .error(R.drawable.error_item)
                            .into(getImageIdForPosition(holder, i));
                } else {
                    // Cancelling the pending request before clearing keeps an earlier load for a
                    // recycled tile from landing in a slot that should now be empty.
                    ImageProvider.getPicasso(mInflater.getContext()).cancelRequest(getImageIdForPosition(holder, i));
                    getImageIdForPosition(holder, i).setImageDrawable(null);
                }
            }
        }

        return result;
    }

    /**
     * Maps a slot index to its image view: 0 is the main image and 1 to 4 are the sub images, so 3
     * gives sub_image3. Any other index returns null.
     */
    private static ImageView getImageIdForPosition(final ViewHolder viewHolder, final int position) {
        switch (position) {
            case 0:
                return viewHolder.main_image;
            case 1:
                return viewHolder.sub_image1;
            case 2:
                return viewHolder.sub_image2;
            case 3:
                return viewHolder.sub_image3;
            case 4:
                return viewHolder.sub_image4;
            default:
                return null;
        }
    }

    /**
     * Empty lists use their own tile layout without images. Its empty-text view gets the custom
     * font once on inflation but is not kept in the holder, since it is never updated.
     */
    @Override
    protected View bindAndPopulateEmptyList(final Pair<VmList, List<Item>> objectAtPosition, int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View result = convertView;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.favorite_list_tileitem_empty, parent, /* attachToRoot = */ false);

            holder.title = (TextView) convertView.findViewById(R.id.favorite_list_name);
            holder.aux_view = convertView.findViewById(R.id.favorite_list_checkbox);

            FontUtil.setCustomFont(mInflater.getContext(), holder.title);
            FontUtil.setCustomFont(mInflater.getContext(), convertView.findViewById(R.id.favorite_list_empty_text));

            convertView.setTag(holder);

            result = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (objectAtPosition == null) {
            return result;
        }

        final VmList favoriteList = objectAtPosition.first;

        holder.title.setText(favoriteList.getTitle() + " (" + ArrayUtils.size((favoriteList.getItemIds())) + ")");

        // Unlike filled tiles, the checkbox here appears for every list in selection mode.
        // Selected empty tiles also use a different background drawable from selected filled
        // tiles.
        if (mIsInSelectionMode) {
            UiUtil.viewVisible(holder.aux_view);
            if (mSelectedPositions.get(position)) {
                holder.aux_view.setBackgroundResource(R.drawable.ic_menu_check_enable);
                convertView.setBackgroundResource(R.drawable.vm_bg_itemresult_selected);
            } else {
                holder.aux_view.setBackgroundResource(R.drawable.selectable_ic_menu_check);
                convertView.setBackgroundResource(R.drawable.vm_selectable_bg_itemresult);
            }
        } else {
            UiUtil.viewGone(holder.aux_view);
            convertView.setBackgroundResource(R.drawable.vm_selectable_bg_itemresult);
        }

        return result;
    }

    /**
     * Matches the list variant's new cell: its own layout, a title in the current color and, when
     * Utils.hasHoneycomb() is false, a -90 degree rotate animation on the vertical line figure.
     */
    @Override
    protected View bindAndPopulateNewElement(View convertView, ViewGroup parent) {
        ViewHolder holder;
        View result = convertView;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.favorite_list_tileitem_new, parent, /* attachToRoot = */ false);

            holder.title = (TextView) convertView.findViewById(R.id.favorite_list_name);
            holder.aux_view = convertView.findViewById(R.id.favorite_list_new_figure_line_ver);

            FontUtil.setCustomFont(mInflater.getContext(), holder.title);

            convertView.setTag(holder);

            result = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!Utils.hasHoneycomb()) {
            holder.aux_view.setAnimation(UiUtil.createRotateAnimation(-90f));
        }

        holder.title.setTextColor(mCurrentColor);

        return result;
    }

    /**
     * One holder type serves all three layouts. Views absent from a layout stay null, which is why
     * main_image is checked before images are loaded.
     */
    static class ViewHolder {
        public TextView title;
        public View aux_view;
        public ImageView main_image;
        public ImageView sub_image1;
        public ImageView sub_image2;
        public ImageView sub_image3;
        public ImageView sub_image4;
    }

}
