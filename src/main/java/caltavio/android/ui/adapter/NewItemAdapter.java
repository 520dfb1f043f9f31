/*
 * Feeds a RecyclerView grid where any suggestion rows come first and product items follow. Adapter
 * positions below getSuggestionCount() map into mSuggestions, and the rest map into mItems after
 * subtracting that count. getItemViewType picks the suggestion, item or detail type from that
 * split and the mUseDetailLayout flag. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills either a ViewHolderSuggestion or a ViewHolderItem. Clicks in both holders
 * go to the ItemResultEvent given to the constructor, tagged with an ItemResultFragment action.
 * setItems, setSuggestions, clearItems and setUseDetailLayout each change shared state and then
 * call notifyDataSetChanged so every row is rebound.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.Label;
import caltavio.android.model.Suggestion;
import caltavio.android.new_app.NewGrid.ItemResultFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.LabelUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

/**
 * Adapter to manage item list.
 */
@SuppressWarnings("ConstantConditions")
public class NewItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_MAX_COUNT equals the number of these ids.
     */
    protected static final int TYPE_MAX_COUNT = 4;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ITEM_DETAIL = 1;
    private static final int TYPE_SUGGESTION = 2;
    private static final int TYPE_EMPTY = 3;

    /**
     * Used by onCreateViewHolder for rows, and passed to ViewHolderItem.setLabels to inflate the
     * label views inside each row.
     */
    protected final LayoutInflater mInflater;

    /**
     * List of items.
     */
    private List<Item> mItems;
    /**
     * Suggestion rows shown ahead of the items. After setSuggestions its size is always even,
     * because an odd list is padded with a null entry.
     */
    private List<Suggestion> mSuggestions;


    /**
     * Resolved once in initialize from R.color.vm_discount_color. setPrices uses it for a price
     * that has a differing, non-empty old price.
     */
    private int mRedPriceColor;
    private int mCurrentColor;
    private int mItemLayoutResId;
    private int mItemDetailLayoutResId;
    private int mSuggestionLayoutResId;
    /**
     * Label layouts read by setLabels. setUseDetailLayout swaps all three between the standard and
     * detail variants, so labels match the row layout in use.
     */
    private int mLabelImageLayoutId;
    private int mLabelDiscountLayoutId;
    private int mLabelTextLayoutId;
    private FavoritesService mFavoriteService;
    /**
     * Makes getItemViewType return TYPE_ITEM_DETAIL instead of TYPE_ITEM for every item row.
     */
    private boolean mUseDetailLayout;
    /**
     * Set by setSuggestions and never cleared in this class. While it is false, every position is
     * an item row.
     */
    private boolean mHasSuggestions;

    /**
     * Shared with every ViewHolderItem through its constructor, and read by ViewHolderSuggestion
     * through the outer instance.
     */
    private ItemResultFragment.ItemResultEvent itemResultEvent;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public NewItemAdapter(final Context context, final int itemLayoutResId, final int itemDetailLayoutResId, ItemResultFragment.ItemResultEvent event) {
        mInflater = LayoutInflater.from(context.getApplicationContext());
        this.itemResultEvent = event;
        // Must run before any row is created, since it sets the layout ids, favorites service and
        // price color that onCreateViewHolder and the holders read.
        initialize(context, itemLayoutResId, itemDetailLayoutResId, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // TYPE_EMPTY and any unknown type both inflate the empty-view layout into a
        // ViewHolderItem, so onBindViewHolder treats those rows as item rows.
        switch (viewType) {
            case TYPE_ITEM:
                View viewItem = mInflater.inflate(mItemLayoutResId, parent, false);
                // Item and detail rows share ViewHolderItem; only the inflated layout differs.
                viewHolder = new ViewHolderItem(viewItem, parent.getContext(), itemResultEvent);
                break;
            case TYPE_SUGGESTION:
                View viewSuggestion = mInflater.inflate(mSuggestionLayoutResId, parent, false);
                viewHolder = new ViewHolderSuggestion(viewSuggestion, parent.getContext());
                break;
            case TYPE_ITEM_DETAIL:
                View viewItemDetail = mInflater.inflate(mItemDetailLayoutResId, parent, false);
                viewHolder = new ViewHolderItem(viewItemDetail, parent.getContext(), itemResultEvent);
                break;
            case TYPE_EMPTY:
                View viewEmpty = mInflater.inflate(R.layout.itemresult_grid_item_emptyview, parent, false);
                viewHolder = new ViewHolderItem(viewEmpty, parent.getContext(), itemResultEvent);
                break;
            default:
                View viewDefault = mInflater.inflate(R.layout.itemresult_grid_item_emptyview, parent, false);
                viewHolder = new ViewHolderItem(viewDefault, parent.getContext(), itemResultEvent);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderItem) {
            // Items sit after the suggestions, so the position is shifted back by the suggestion
            // count. For example, with 4 suggestions, position 5 binds mItems index 1.
            Item item = ArrayUtils.getItem(mItems, position - getSuggestionCount());
            ((ViewHolderItem) holder).setPrices(item.getPrice(), item.getPriceOld());
            ((ViewHolderItem) holder).setName(item.getTitle());
            ((ViewHolderItem) holder).setBrand(item.getBrandName());
            ((ViewHolderItem) holder).setShop(item.getShopName());
            ((ViewHolderItem) holder).setInstallmentPayment(item.getInstallmentPayment());
            ((ViewHolderItem) holder).setImage(item.getImageUrl());
            ((ViewHolderItem) holder).setFavoriteFlag(item.getId());
            ((ViewHolderItem) holder).setLabels(item.getLabels(), mInflater);

        } else if (holder instanceof ViewHolderSuggestion) {
            // Suggestions occupy positions 0 to getSuggestionCount()-1, so the position indexes
            // mSuggestions directly. The null padding entry becomes a blank cell with the arrow
            // hidden.
            if (mSuggestions.get(position) != null) {
                ((ViewHolderSuggestion) holder).setTitle(mSuggestions.get(position).getTitle());
                ((ViewHolderSuggestion) holder).setSubTitle(mSuggestions.get(position).getType());
                ((ViewHolderSuggestion) holder).setArrowVisability(View.VISIBLE);
            } else {
                ((ViewHolderSuggestion) holder).setTitle("");
                ((ViewHolderSuggestion) holder).setSubTitle("");
                ((ViewHolderSuggestion) holder).setArrowVisability(View.GONE);
            }

        }
    }

    /**
     * Initialize adapter.
     *
     * @param context Context.
     */
    protected void initialize(final Context context, final int itemLayoutResId, final int itemDetailLayoutResId, final int color) {
        mItemLayoutResId = itemLayoutResId;
        mItemDetailLayoutResId = itemDetailLayoutResId;
        mSuggestionLayoutResId = R.layout.itemresult_grid_suggestion;

        Context appContext = context.getApplicationContext();
        mFavoriteService = FavoritesService.getInstance();
        // The constructor passes 0 here. The value becomes the stroke color applied below to the
        // bg_white_border_graylight shape.
        mCurrentColor = color;
        Resources resources = appContext.getResources();
        mRedPriceColor = resources.getColor(R.color.vm_discount_color);
        // Restrokes the bg_white_border_graylight shape resource with mCurrentColor at the
        // R.dimen.sp_standar width. This happens once, before any row is created.
        DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.bg_white_border_graylight, mCurrentColor,
                (int) resources.getDimension(R.dimen.sp_standar));

        // Starts with the standard label layouts, which matches mUseDetailLayout's initial false.
        mLabelImageLayoutId = R.layout.new_itemresult_item_label_image;
        mLabelDiscountLayoutId = R.layout.itemresult_item_label_discount;
        mLabelTextLayoutId = R.layout.itemresult_item_label_text;
    }

    /**
     * Switch between the detail and the standard item layout.
     *
     * @param value True to use the detail layout.
     */
    public void setUseDetailLayout(boolean value) {
        mUseDetailLayout = value;
        // Label layouts follow the row layout, because setLabels inflates labels into a row whose
        // type getItemViewType picked from this same flag.
        if (mUseDetailLayout) {
            mLabelImageLayoutId = R.layout.itemresult_itemdetail_label_image;
            mLabelDiscountLayoutId = R.layout.itemresult_itemdetail_label_discount;
            mLabelTextLayoutId = R.layout.itemresult_itemdetail_label_text;
        } else {
            mLabelImageLayoutId = R.layout.new_itemresult_item_label_image;
            mLabelDiscountLayoutId = R.layout.itemresult_item_label_discount;
            mLabelTextLayoutId = R.layout.itemresult_item_label_text;
        }

        // Rebinds every row so getItemViewType returns the new type. Label children tagged with
        // the old layout ids no longer match in setLabels and are inflated again.
        notifyDataSetChanged();
    }

    /**
     * Set items to adapter.
     *
     * @param data List of items.
     */
    public final void setItems(final List<Item> data) {
        // ArrayUtils.clearAndAddAllItem returns the list that is kept, and that list replaces
        // mItems.
        mItems = ArrayUtils.clearAndAddAllItem(mItems, data);
        notifyDataSetChanged();
    }

    /**
     * Set suggestions to adapter.
     *
     * @param suggestions List of suggestions.
     */
    public void setSuggestions(List<Suggestion> suggestions) {
        // suggestions must not be null, because its size is read at once. Once the flag is set,
        // getItemViewType sends positions below the suggestion count to suggestion rows.
        mHasSuggestions = true;

        //if the list have an odd number of suggestions, its necesary to add an empty view.
        if (suggestions.size() % 2 != 0) {
            // The null entry is added to the caller's own list, so that list must support add().
            // For example, 3 suggestions become 4 entries, and the last is bound as a blank cell.
            suggestions.add(null);
        }

        mSuggestions = suggestions;
        notifyDataSetChanged();
    }

    public int getSuggestionCount() {
        // The offset between adapter positions and mItems indices, used by onBindViewHolder and
        // ViewHolderItem.onClick.
        return ArrayUtils.size(mSuggestions);
    }

    /**
     * Clear items from adapter.
     */
    public final void clearItems() {
        // Drops the reference rather than emptying the list. getItemId checks for null, and the
        // next setItems passes null to ArrayUtils.clearAndAddAllItem.
        mItems = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Suggestions and items are counted together, matching the position split used in
        // getItemViewType.
        return ArrayUtils.size(mItems) + ArrayUtils.size(mSuggestions);
    }

    @Override
    public final long getItemId(final int position) {

        // Stays 0 while mItems is null or empty; otherwise it is the id of the item at that index
        // of mItems.
        long id = 0L;
        if ((mItems != null) && !mItems.isEmpty()) {
            Item item = mItems.get(position);
            id = item.getId();
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // For example, 2 suggestions and 5 items give suggestion rows at positions 0 and 1 and
        // item rows at positions 2 to 6.
        if (mHasSuggestions) {
            if (position < ArrayUtils.size(mSuggestions)) {
                type = TYPE_SUGGESTION;
            } else {
                type = mUseDetailLayout ? TYPE_ITEM_DETAIL : TYPE_ITEM;
            }
        } else {
            type = mUseDetailLayout ? TYPE_ITEM_DETAIL : TYPE_ITEM;
        }

        return type;
    }

    /**
     * Holds one suggestion cell. The whole row is its click target, and it reads mSuggestions and
     * itemResultEvent from the outer adapter.
     */
    private class ViewHolderSuggestion extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subtitle;
        ImageView arrow;
        Context context;

        ViewHolderSuggestion(View view, Context context) {
            super(view);
            this.context = context;
            title = (TextView) view.findViewById(R.id.itemresult_suggestion_title);
            subtitle = (TextView) view.findViewById(R.id.itemresult_suggestion_subtitle);
            arrow = (ImageView) view.findViewById(R.id.itemresult_suggestion_icon);

            view.setOnClickListener(this);
        }

        public void setTitle(String title) {
            this.title.setText(title);
            // The custom font is reapplied on every bind, after the text is set.
            FontUtil.setCustomFont(context, this.title);
        }

        public void setSubTitle(String subtitle) {
            // onBindViewHolder passes the suggestion's type here, and the text goes through
            // UiUtil.replaceHtmlNewLine before display.
            this.subtitle.setText(UiUtil.replaceHtmlNewLine(subtitle));
        }

        public void setArrowVisability(int visability) {
            arrow.setVisibility(visability);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is no longer tied to an adapter row, for example while
            // it is being removed, so the click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Acts only when the row's root view has the id itemresult_suggestion. The entry
            // passed on may be the null padding cell.
            if (v.getId() == R.id.itemresult_suggestion) {
                itemResultEvent.onItemClick(getAdapterPosition(), mSuggestions.get(getAdapterPosition()), ItemResultFragment.ACTION_SUGGESTION);
            }
        }
    }

    /**
     * Binds one product row for the item, detail and empty layouts. Clicks on the row root and on
     * the favorite star both arrive in onClick.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemResultFragment.ItemResultEvent itemResultEvent;

        private TextView name;
        private TextView brand;
        private TextView shop;
        private TextView price;
        private TextView installmentPayment;
        private TextView oldPrice;
        private LinearLayout labels;
        private ImageView image;
        private ImageView favoriteFlag;
        private Context context;
        /**
         * The label count built at the last bind that had at least one label. setLabels compares
         * against it to decide whether to clear the label container.
         */
        private int previousPopulatedLabelsCount;


        ViewHolderItem(View view, Context context, ItemResultFragment.ItemResultEvent event) {
            super(view);
            this.context = context;
            this.itemResultEvent = event;

            view.setOnClickListener(this);

            name = (TextView) view.findViewById(R.id.itemresult_item_name);
            brand = (TextView) view.findViewById(R.id.itemresult_item_name_brand);
            shop = (TextView) view.findViewById(R.id.itemresult_item_shop);
            price = (TextView) view.findViewById(R.id.itemresult_item_price);
            installmentPayment = (TextView) view.findViewById(R.id.installment_payment);
            oldPrice = (TextView) view.findViewById(R.id.itemresult_item_priceold);
            labels = (LinearLayout) view.findViewById(R.id.itemresult_item_labels_layout);
            image = (ImageView) view.findViewById(R.id.image);
            favoriteFlag = (ImageView) view.findViewById(R.id.itemresult_item_star);
            // The star shares onClick with the row root and is told apart by its view id.
            favoriteFlag.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // Converts the adapter position to an mItems index, the same shift that
            // onBindViewHolder uses.
            int lessSuggestionCount = getAdapterPosition() - getSuggestionCount();
            switch (v.getId()) {
                // Row clicks only act when the inflated root view carries the id
                // itemresult_grid_container; any other id falls through the switch.
                case R.id.itemresult_grid_container:
                    itemResultEvent.onItemClick(getAdapterPosition(), mItems.get(lessSuggestionCount), ItemResultFragment.ACTION_DETAIL);
                    break;

                case R.id.itemresult_item_star:
                    // The branch depends on the favorite state before the click. A favorite gets a
                    // remove event and the empty heart; any other item gets an add event and the
                    // filled heart.
                    if (mFavoriteService.isFavorite(mItems.get(lessSuggestionCount).getId())) {
                        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("favorite").setLabel("remove"));
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Removed").setDetail("Wishlist_Button").setArea("Item_Grid").setSubArea("Right").setTagId(new int[0]).setItemId(String.valueOf(mItems.get(lessSuggestionCount).getId())).setCurrentView("ItemDetail").setTime(System.currentTimeMillis()));
                        favoriteFlag.setImageResource(R.drawable.ic_heart);
                    } else {
                        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("favorite").setLabel("add"));
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Added").setDetail("Wishlist_Button").setArea("Item_Grid").setSubArea("Right").setTagId(new int[0]).setItemId(String.valueOf(mItems.get(lessSuggestionCount).getId())).setCurrentView("ItemDetail").setTime(System.currentTimeMillis()));
                        favoriteFlag.setImageResource(R.drawable.ic_heart_active);
                    }
                    // The icon is switched without a rebind. This holder does not change
                    // FavoritesService itself; it only reports the item with ACTION_FAVORITE to
                    // the event handler.
                    itemResultEvent.onItemClick(getAdapterPosition(), mItems.get(lessSuggestionCount), ItemResultFragment.ACTION_FAVORITE);
                    break;
            }

        }

        /**
         * Set name to holder.
         *
         * @param value Name.
         */
        public void setName(final String value) {
            // name and brand are null-checked because findViewById returns null when the layout
            // lacks the id. shop, price and the remaining views are used unchecked.
            if (name != null) {
                name.setText(value);
            }
        }

        public void setBrand(final String brandValue) {
            if (this.brand != null) {
                brand.setText(brandValue);
            }
        }

        public void setShop(final String shopValue) {
            shop.setText(shopValue);
        }

        /**
         * Example: a new price "$10" with an old price "$15" differ and the old one is non-empty,
         * so the price turns red and "$15" shows struck through. Equal prices give a black price
         * and a hidden old price.
         */
        public void setPrices(final String newPrice, final String oldPrice) {
            price.setText(newPrice);
            if (StringUtils.notEquals(oldPrice, newPrice)) {
                if ((oldPrice != null) && (oldPrice.length() > 0)) {
                    price.setTextColor(mRedPriceColor);
                } else {
                    price.setTextColor(Color.BLACK);
                }
                this.oldPrice.setVisibility(View.VISIBLE);
                // Colors are set on every bind because holders are recycled and may still carry
                // the red price color from an earlier item.
                this.oldPrice.setTextColor(Color.BLACK);
                this.oldPrice.setText(oldPrice);
                // The strike-through flag is OR'ed into the existing paint flags so that other
                // flags are kept.
                this.oldPrice.setPaintFlags(this.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Resets the color, which an earlier bind of this recycled holder may have set to
                // red.
                price.setTextColor(Color.BLACK);
                this.oldPrice.setVisibility(View.GONE);
            }
        }

        public void setInstallmentPayment(final String newInstallmentPayment) {
            // A null or empty value hides the line, so a recycled holder never shows the previous
            // item's installment text.
            if ((newInstallmentPayment != null) && (newInstallmentPayment.length() > 0)) {
                installmentPayment.setVisibility(View.VISIBLE);
                installmentPayment.setText(UiUtil.replaceHtmlNewLine(newInstallmentPayment));
            } else {
                installmentPayment.setVisibility(View.GONE);
            }
        }

        /**
         * Set image to holder.
         *
         * @param imageUrl String.
         */
        public void setImage(final String imageUrl) {
            ImageProvider.fetchWithPicasso(context, imageUrl, image, false);
        }

        public void setFavoriteFlag(final long itemId) {
            // Reads the favorite state on every bind, so the star follows FavoritesService
            // whenever the row is rebound.
            if (mFavoriteService.isFavorite(itemId)) {
                favoriteFlag.setImageResource(R.drawable.ic_heart_active);
            } else {
                favoriteFlag.setImageResource(R.drawable.ic_heart);
            }
        }


        public void setLabels(Label[] labels, final LayoutInflater inflater) {
            final int numberOfLabels = ArrayUtils.size(labels);

            // With a different label count, all children are dropped and rebuilt. With the same
            // count, the children are reused by index when inflated from the same layout.
            if (numberOfLabels != previousPopulatedLabelsCount) {
                this.labels.removeAllViews();
            }

            // Example: after 3 labels, a bind with 0 clears the container but leaves the count at
            // 3. A later bind with 3 then skips the clear and, finding no children, inflates all
            // three.
            if (numberOfLabels > 0) {
                previousPopulatedLabelsCount = numberOfLabels;
                for (int i = 0; i < numberOfLabels; ++i) {
                    Label label = labels[i];
                    TextView labelTextView;
                    View view = this.labels.getChildAt(i);
                    boolean hadView = (view != null);
                    // Kids labels use the image layout, discount labels the discount layout, and
                    // all others the text layout. This id is also the tag used to recognise
                    // reusable children.
                    int layoutId = LabelUtils.isKidsLabel(label.getKey()) ? mLabelImageLayoutId
                            : LabelUtils.isDiscountLabel(label.getKey()) ? mLabelDiscountLayoutId : mLabelTextLayoutId;
                    // A child tagged with a different layout id is not reused. For example, a slot
                    // that held a text label and now gets a discount label is inflated fresh, and
                    // the old child is replaced below.
                    if (hadView && !Integer.valueOf(layoutId).equals(view.getTag())) {
                        view = null;
                    }
                    if (LabelUtils.isKidsLabel(label.getKey())) {
                        View imageView;
                        // The image-label layout is cast to TextView, so its root must be a
                        // TextView, as with the other two label layouts.
                        imageView = view instanceof TextView ? view : inflater.inflate(mLabelImageLayoutId, this.labels, false);
                        labelTextView = (TextView) imageView;
                        labelTextView.setText(label.getTitle());
                        view = labelTextView;
                    } else {
                        labelTextView =
                                (TextView) (view instanceof TextView ? view : inflater.inflate(LabelUtils.isDiscountLabel(label.getKey())
                                        ? mLabelDiscountLayoutId
                                        : mLabelTextLayoutId, this.labels, false));
                        labelTextView.setText(label.getTitle());
                        view = labelTextView;
                    }

                    // The next bind compares against this tag to decide whether the child can be
                    // reused.
                    view.setTag(layoutId);
                    view.setBackgroundColor(DrawableUtils.parseColorAsInt(label.getColor(), 0));
                    // Whether reused or new, the view at index i is removed and re-added at i,
                    // which keeps the child order equal to the label order.
                    if (hadView) {
                        this.labels.removeViewAt(i);
                    }
                    this.labels.addView(view, i);
                }
                // Fonts are applied to the whole label container once every child is in place.
                FontUtil.setCustomFont(context, this.labels);
            }
        }
    }

}
