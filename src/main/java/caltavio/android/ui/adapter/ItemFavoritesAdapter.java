/*
 * Adds a multi-select mode and a per-row shop link on top of the item list adapter. Selection is a
 * sparse map from adapter position to a flag: selectionMode and toggleSelection change it and
 * refresh the list, and getSelectedData maps the selected positions back to items through getItem.
 * populateData first lets the parent fill in price, name, image, favourite flag and labels. It
 * then shows either the checkbox with a selected or plain background, or the shop link, which is
 * dimmed and made unclickable for items whose id is in notFoundItemIds.
 */
package caltavio.android.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class ItemFavoritesAdapter extends ItemAdapter {

    private SparseBooleanArray mSelectedPositions;
    private final View.OnClickListener mShopListener;
    private Animation mRotationAnimation;
    private boolean mIsInSelectionMode;
    /**
     * Ids of items to show as not found. Only the third constructor sets them.
     */
    int[] notFoundItemIds;
    /**
     * Set only by the third constructor. While it is null, populateData leaves the shop link's
     * text, background and text size as they are.
     */
    Context context;

    public ItemFavoritesAdapter(Context context, int itemLayoutResId, int itemDetailLayoutResId, int color,
            View.OnClickListener shopListener) {
        super(context, itemLayoutResId, itemDetailLayoutResId, color);
        mShopListener = shopListener;
    }

    public ItemFavoritesAdapter(Context context, int itemLayoutResId, int color, View.OnClickListener shopListener) {
        super(context, itemLayoutResId, color);
        mShopListener = shopListener;
    }
    
    public ItemFavoritesAdapter(Context context, int itemLayoutResId, int itemDetailLayoutResId, int color,
            View.OnClickListener shopListener, int[] notFoundItemIds) {
        super(context, itemLayoutResId, itemDetailLayoutResId, color);
        mShopListener = shopListener;
        this.notFoundItemIds=notFoundItemIds;
        this.context=context;
    }

    @Override
    protected void initialize(Context context, int itemLayoutResId, int itemDetailLayoutResId, int color) {
        super.initialize(context, itemLayoutResId, itemDetailLayoutResId, color);
        mSelectedPositions = new SparseBooleanArray();
        mIsInSelectionMode = false;
        if (!Utils.hasHoneycomb()) {
            // Before Honeycomb, one 90-degree rotation animation is built here and later shared by
            // every row's shop link arrow.
            mRotationAnimation = UiUtil.createRotateAnimation(90);
        }
    }

    public void selectionMode(boolean selectionMode) {
        mIsInSelectionMode = selectionMode;
        // Leaving selection mode drops every selection, so entering it again starts with nothing
        // selected.
        if (!mIsInSelectionMode) {
            mSelectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Stores the negation of the current flag, and an absent position reads as false. Toggling
        // 4 once stores true; toggling it again stores false but keeps the key.
        mSelectedPositions.append(position, !mSelectedPositions.get(position));
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.get(position);
    }

    public List<Item> getSelectedData() {
        List<Item> selected = new ArrayList<Item>(mSelectedPositions.size());
        // Keys stored as false are skipped. For example, toggling 3 twice and 5 once returns only
        // the item at position 5.
        for (int i = 0; i < mSelectedPositions.size(); i++) {
            if (mSelectedPositions.valueAt(i)) {
                selected.add((Item) getItem(mSelectedPositions.keyAt(i)));
            }
        }
        return selected;
    }

    @Override
    protected void bindViews(ItemAdapter.ViewHolderItem parentHolder, View view) {
        super.bindViews(parentHolder, view);
        // This cast holds because createItemHolder returns a ViewHolder for this adapter.
        ViewHolder holder = (ViewHolder) parentHolder;
        holder.image_checkbox = view.findViewById(R.id.itemresult_checkbox_box);
        holder.shopLink = view.findViewById(R.id.detail_link);
        holder.shopLinkArrow = view.findViewById(R.id.detail_link_arrow);
        
        FontUtil.setCustomFont(mInflater.getContext(), holder.shopLink);
    }

    @TargetApi(11)
    @Override
    protected void populateData(View convertView, ItemAdapter.ViewHolderItem parentHolder, Item item,
            int position) {
        super.populateData(convertView, parentHolder, item, position);
        ViewHolder holder = (ViewHolder) parentHolder;
        // In selection mode the shop link is hidden and its listener removed, so a tap on it
        // cannot open the shop.
        if (mIsInSelectionMode) {
            holder.shopLink.setVisibility(View.INVISIBLE);
            holder.shopLink.setOnClickListener(null);
            holder.image_checkbox.setVisibility(View.VISIBLE);
            // Flags are keyed by adapter position, not by item id.
            if (mSelectedPositions.get(position)) {
                holder.image_checkbox.setBackgroundResource(R.drawable.ic_menu_check_enable);
                convertView.setBackgroundResource(R.drawable.vm_bg_itemresult_selected);
            } else {
                holder.image_checkbox.setBackgroundResource(R.drawable.selectable_ic_menu_check);
                convertView.setBackgroundResource(R.drawable.vm_selectable_bg_itemresult);
            }
        } else {
            holder.shopLink.setVisibility(View.VISIBLE);
            holder.shopLink.setTag(item);
            holder.image_checkbox.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.vm_selectable_bg_itemresult);
            
            if (!Utils.hasHoneycomb()) {
                holder.shopLinkArrow.setAnimation(mRotationAnimation);
            }
            // The item id is narrowed to int before the lookup in notFoundItemIds.
            if(ArrayUtils.containsValue(notFoundItemIds, (int) item.getId())){
                
                holder.price.setVisibility(View.INVISIBLE);
                holder.oldPrice.setVisibility(View.INVISIBLE);
                holder.shop.setVisibility(View.INVISIBLE);
                holder.shopLink.setOnClickListener(null);
                holder.shopLink.setClickable(false);
                
                if(context != null){
                    ((TextView)((ViewGroup) holder.shopLink).getChildAt(0)).setText(context.getResources().getString(R.string.translations_app_android_pad_details_similarItems));
                    holder.shopLink.setBackgroundResource(R.drawable.selectable_item_not_found);
                    // If that string is longer than 16 characters, it is drawn at size 12. The
                    // found branch sets 14 again, so a recycled row does not keep the smaller
                    // size.
                    if(context.getResources().getString(R.string.translations_app_android_pad_details_similarItems).length()>16)
                        ((TextView)((ViewGroup) holder.shopLink).getChildAt(0)).setTextSize(12);
                    holder.shopLink.setFocusable(false);
                }
                // setAlpha needs API 11, hence the version check and the TargetApi annotation.
                if (Utils.hasHoneycomb()) {
                    holder.shopLink.setAlpha(0.5f);
                    holder.name.setAlpha(0.5f);
                    holder.image.setAlpha(0.5f);
                }
                
            } else {
                
                // The item set as the link's tag above lets the shared listener tell which row was
                // clicked.
                holder.shopLink.setOnClickListener(mShopListener);
                
                holder.price.setVisibility(View.VISIBLE);
                holder.oldPrice.setVisibility(View.VISIBLE);
                holder.shop.setVisibility(View.VISIBLE);
                
                if(context != null){
                    ((TextView)((ViewGroup) holder.shopLink).getChildAt(0)).setText(context.getResources().getString(R.string.translations_app_android_detail_linktext));
                    holder.shopLink.setBackgroundResource(R.drawable.selectable_bg_new_shop_button);
                    ((TextView)((ViewGroup) holder.shopLink).getChildAt(0)).setTextSize(14);
                }
                // Rows are recycled, so full opacity is restored here after a not-found item may
                // have dimmed them.
                if (Utils.hasHoneycomb()) {
                    holder.shopLink.setAlpha(1f);
                    holder.name.setAlpha(1f);
                    holder.image.setAlpha(1f);
                }
            }
            
        }
    }

    @Override
    protected ItemAdapter.ViewHolderItem createItemHolder() {
        return new ViewHolder();
    }

    /**
     * Adds the checkbox, shop link and arrow views to the parent holder. bindViews fills them in,
     * and populateData reads them back.
     */
    static class ViewHolder extends ItemAdapter.ViewHolderItem {
        View shopLinkArrow;
        View shopLink;
        View image_checkbox;
    }
}
