/*
 * Binds a list of result items to rows of a layout the caller chooses. Each row shows the price
 * with a struck-through old price, the title, installment text, shop name, an image loaded with
 * Picasso, an optional favorite star and a row of colored labels; while a position is marked, that
 * row also gets a highlighted background and arrows. The constructor reads the Wi-Fi state, image
 * size, colors and label layouts once, so a later change of connection does not change which image
 * URL or size is used. onCreateViewHolder caches the view lookups in ItemViewHolder,
 * onBindViewHolder fills them, and clicks go back through ClickListener with the item last bound
 * to the holder.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.LayoutRes;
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
import caltavio.android.services.FavoritesService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.LabelUtils;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

/**
 * Adapter which shows the Result Items.
 */
public class ItemRecyclerAdapter extends RecyclerView.Adapter<ItemRecyclerAdapter.ItemViewHolder> {

    /**
     * Layout inflated for every row; it must contain price, old price, shop, image and label row,
     * because onBindViewHolder uses those views without a null check.
     */
    private final int mItemLayoutResId;

    /**
     * If there is a Wifi connection, detail images can be downloaded
     */
    private final boolean mIsInWifiConnection;

    /**
     * Service which has the responsibility of check if an item is Favorite
     */
    private final FavoritesService mFavoriteService;

    /**
     * Current accent color
     */
    private final int mCurrentColor;

    /**
     * Customized red price color
     */
    private final int mRedPriceColor;

    /**
     * Actual item's image size when having WIFI or DETAIL IMAGES
     */
    private final int mImageSize, mImageDetailSize, mCurrentImageSize;

    /**
     * Click listener for setting when some Item has been clicked
     */
    private final ClickListener mClickListener;

    /**
     * Special position to show the detail.
     */
    private int mPermanentSelectedPosition;

    /**
     * Backing list: null after clearItems, set again by setItems.
     */
    private List<Item> mItems;
    /**
     * Label layouts: one for icon labels and two for text labels (discount or plain), picked per
     * label in onBindViewHolder.
     */
    private int mLabelImageLayoutId;
    private int mLabelDiscountLayoutId;
    private int mLabelTextLayoutId;

    /**
     * If the current favorite flag should be shown
     */
    private boolean mShowFavoriteFlag;

    public interface ClickListener {

        void onItemClick(Item item, int position, View view);
    }

    /**
     * Reads the connection once and picks the square image side: the detail dimension on Wi-Fi,
     * otherwise the regular one. The border call passes the accent color and a stroke width taken
     * from a dimension truncated to whole pixels. Starts with no marked position (-1).
     */
    public ItemRecyclerAdapter(Context context, @LayoutRes int itemLayoutResId, int currentColor, ClickListener itemClickListener) {
        mItemLayoutResId = itemLayoutResId;
        context = context.getApplicationContext();
        mIsInWifiConnection = NetUtils.isConnectedWifi(context);
        mFavoriteService = FavoritesService.getInstance();

        mCurrentColor = currentColor;
        Resources res = context.getResources();
        mRedPriceColor = res.getColor(R.color.vm_discount_color);

        final float borderSize = res.getDimension(R.dimen.sp_standar);
        //Set the correct background image (border) of the item.
        DrawableUtils.setColorStrokeInResourceShape(res, R.drawable.bg_white_border_graylight,
                mCurrentColor, (int) borderSize);

        mImageSize = (int) res.getDimension(R.dimen.itemresult_item_image);
        mImageDetailSize = (int) res.getDimension(R.dimen.itemresult_itemdetail_image);
        // Used for both Picasso resize dimensions and fixed for the life of the adapter.
        mCurrentImageSize = mIsInWifiConnection ? mImageDetailSize : mImageSize;

        mClickListener = itemClickListener;
        // -1 means no row is marked; onBindViewHolder then leaves row backgrounds and arrows as
        // they are.
        mPermanentSelectedPosition = -1;

        mLabelImageLayoutId = R.layout.itemresult_itemlist_label_image;
        mLabelDiscountLayoutId = R.layout.itemresult_itemlist_label_discount;
        mLabelTextLayoutId = R.layout.itemresult_itemlist_label_text;

    }

    /**
     * @param position The position of the item to select.
     */
    public void setPermanentSelectedPosition(int position) {
        // Only stores the position; rows are not redrawn until the caller notifies a change or a
        // row is bound again.
        mPermanentSelectedPosition = position;
    }

    /**
     * Rebinds every row, so the previously marked row loses its highlight and the new one gains
     * it.
     */
    public void setPermanentSelectedPositionAndNotifyChanges(int position) {
        mPermanentSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next bind; no refresh is triggered here.
     */
    public void setShowFavoriteFlag(boolean showFavoriteFlag) {
        mShowFavoriteFlag = showFavoriteFlag;
    }

    public final void setItems(List<Item> items) {
        // The list that ArrayUtils returns becomes the backing list, and then every row is
        // redrawn.
        mItems = ArrayUtils.clearAndAddAllItem(mItems, items);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        mItems = null;
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, which is null after clearItems.
     */
    public final List<Item> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        // Counted through ArrayUtils.size, because mItems is null after clearItems.
        return ArrayUtils.size(mItems);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(mItemLayoutResId, viewGroup, false);
        return new ItemViewHolder(itemView, mClickListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {

        final Item item = mItems.get(position);
        // Stored so that a click reports the item now shown and not the one from an earlier bind.
        viewHolder.setItem(item);

        viewHolder.price.setText(item.getPrice());
        // The old price shows only when it is present and differs. Price 10 with old 12 gives a
        // red 10 and a struck 12; old 10 gives a black 10 and no old price. Both branches set the
        // color, since a recycled row may still be red from an earlier item.
        if (StringUtils.isNotEmptyOrNull(item.getPriceOld()) && StringUtils.notEquals(item.getPriceOld(), item.getPrice())) {
            viewHolder.price.setTextColor(mRedPriceColor);
            viewHolder.oldPrice.setVisibility(View.VISIBLE);
            viewHolder.oldPrice.setText(item.getPriceOld());
            viewHolder.oldPrice.setPaintFlags(viewHolder.oldPrice.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.price.setTextColor(Color.BLACK);
            viewHolder.oldPrice.setVisibility(View.GONE);
        }

        if(viewHolder.name != null) {
            viewHolder.name.setText(item.getTitle());
        }

        //Set installment payment
        if (viewHolder.installment_payment != null && item.getInstallmentPayment() != null) {
            viewHolder.installment_payment.setText(UiUtil.replaceHtmlNewLine(item.getInstallmentPayment()));
        } else if (viewHolder.installment_payment != null) {
            // Clearing the text stops a recycled row from showing the installment of the previous
            // item.
            viewHolder.installment_payment.setText(null);
        }
        viewHolder.shop.setText(item.getShopName());

        //PICASSO
        final String imageUrlForCurrentConnection;
        // On Wi-Fi the detail URL goes with the larger mCurrentImageSize chosen in the
        // constructor; otherwise the regular URL and size are used.
        if (mIsInWifiConnection) {
            imageUrlForCurrentConnection = item.getImageDetailUrl();
            item.getImageUrl();
        } else {
            imageUrlForCurrentConnection = item.getImageUrl();
        }

        // Scales the image into a square of mCurrentImageSize, centered without cropping, with the
        // placeholder shown while loading and the error drawable shown on failure.
        ImageProvider.getPicasso(viewHolder.view.getContext())
                .load(imageUrlForCurrentConnection)
                .resize(mCurrentImageSize, mCurrentImageSize)
                .placeholder(R.drawable.placeholder_item)
                .centerInside()
                .error(R.drawable.error_item)
                .into(viewHolder.image);

        if (viewHolder.favorite_flag != null) {
            // The star needs both the adapter flag and a favorite lookup by item id; otherwise it
            // is taken out of the layout.
            if (mShowFavoriteFlag && mFavoriteService.isFavorite(item.getId())) {
                viewHolder.favorite_flag.setVisibility(View.VISIBLE);
                viewHolder.favorite_flag.setImageResource(R.drawable.ic_menu_favorite_enable);
            } else {
                viewHolder.favorite_flag.setVisibility(View.GONE);
            }
        }

        //LABELS
        int populatedLabelsCount = ArrayUtils.size(item.getLabels());
        // Label children are reused by index only while the label count stays the same. A row that
        // held 3 labels and is bound to an item with 2 is emptied, and both labels are inflated
        // anew.
        if (populatedLabelsCount != viewHolder.previousPopulatedLabelsCount) {
            //Each time the populated labels change from one point to another, we must clear old views...
            viewHolder.labels.removeAllViews();
        }

        if (populatedLabelsCount > 0) {
            // Set only for a non-zero count. After a 3-label item and then a 0-label item, the
            // layout is empty but the count stays 3, so a later 3-label item skips the clearing,
            // finds no children and inflates all three.
            viewHolder.previousPopulatedLabelsCount = populatedLabelsCount;
            for (int i = 0; i < populatedLabelsCount; i++) {
                Label label = item.getLabels()[i];

                final View currentChild = viewHolder.labels.getChildAt(i);
                boolean previousChildExists = currentChild != null;
                final View itemLabel;

                // A non-zero drawable id means the label is drawn as an icon; 0 falls through to a
                // text label.
                int imageResourceAsset = LabelUtils.getDrawableResouceId(label.getKey());
                if (imageResourceAsset != 0) {
                    //It is an ImageView
                    final ImageView imageLabel;
                    // Icon labels have only one layout, so any ImageView child can be reused
                    // without a tag check.
                    if (previousChildExists && currentChild instanceof ImageView) {
                        //We need to modify and reuse
                        imageLabel = (ImageView) currentChild;
                    } else {
                        imageLabel = (ImageView) LayoutInflater.from(viewHolder.view.getContext())
                                .inflate(mLabelImageLayoutId, viewHolder.labels, false);
                    }
                    imageLabel.setImageResource(imageResourceAsset);
                    itemLabel = imageLabel;
                } else {
                    //It is a TextView
                    final TextView textLabel;
                    // A reused TextView keeps the layout it was first inflated with, so it is
                    // reused only when its tag matches the layout this label needs.
                    final int textLayoutId = LabelUtils.isDiscountLabel(label.getKey())
                            ? mLabelDiscountLayoutId
                            : mLabelTextLayoutId;
                    // The tag set at inflation records which text layout the child came from, so a
                    // discount label never reuses a plain text view and a plain label never reuses
                    // a discount view.
                    if (previousChildExists && currentChild instanceof TextView
                            && Integer.valueOf(textLayoutId).equals(currentChild.getTag())) {
                        //We need to modify and reuse
                        textLabel = (TextView) currentChild;
                    } else {
                        textLabel = (TextView) LayoutInflater.from(viewHolder.view.getContext())
                                .inflate(textLayoutId, viewHolder.labels, false);
                        textLabel.setTag(textLayoutId);
                    }
                    textLabel.setText(label.getTitle());
                    itemLabel = textLabel;
                }
                // Colored from the label's own color string on every bind, whether the view is
                // reused or new.
                itemLabel.setBackgroundColor(DrawableUtils.parseColorAsInt(label.getColor(), 0));

                // The old child is removed before adding, because a reused view that still has a
                // parent cannot be added again; a new view takes the old one's index i.
                if (previousChildExists) {
                    //I need to remove old view first !
                    viewHolder.labels.removeViewAt(i);
                }
                viewHolder.labels.addView(itemLabel, i);
            }
            //Update use of custom font
            FontUtil.setCustomFont(viewHolder.view.getContext(), viewHolder.labels);
        }

        // If the layout has a decorator, it takes the accent color.
        if (viewHolder.decorator != null) {
            viewHolder.decorator.setBackgroundColor(mCurrentColor);
        }

        // While a position is marked, every bind sets the background of both the marked row and
        // the unmarked rows, so a recycled row does not keep a highlight from an earlier position.
        if (mPermanentSelectedPosition >= 0) {
            if (position == mPermanentSelectedPosition) {
                viewHolder.view.setBackgroundResource(R.drawable.bg_gray_light);
                //Handle arrows
                // Show arrow object and set the current color
                if (viewHolder.arrow != null && viewHolder.arrow_secondary != null) {
                    viewHolder.arrow.setVisibility(View.VISIBLE);
                    viewHolder.arrow_secondary.setVisibility(View.VISIBLE);
                    // The arrows show only when the layout has both; the main triangle takes the
                    // accent color and the second one is white.
                    DrawableUtils.setColorDrawableShape(viewHolder.arrow.getBackground(), R.id.shape_triangle, mCurrentColor);
                    //Draw the other arrow in white
                    DrawableUtils.setColorDrawableShape(viewHolder.arrow_secondary.getBackground(),
                            R.id.shape_triangle, Color.WHITE);
                }
            } else {
                //Show an intermediate background
                viewHolder.view.setBackgroundResource(R.drawable.selectable_bg_transparent2graylight);
                // Remove arrow
                UiUtil.viewGone(viewHolder.arrow);
                UiUtil.viewGone(viewHolder.arrow_secondary);
            }
        }
    }

    /**
     * Holds the views of a row, found once, and the item bound to it, and forwards clicks on the
     * row. previousPopulatedLabelsCount remembers how many labels this row last built, so
     * onBindViewHolder can decide whether to empty the label layout.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ClickListener clickListener;
        Item item;
        View view;
        View arrow, arrow_secondary; //Arrow directed to item information in detailed view.
        ImageView image, favorite_flag;
        TextView name, shop, price, oldPrice, installment_payment;
        LinearLayout labels;
        View decorator;

        int previousPopulatedLabelsCount;

        /**
         * Name, installment, star, decorator and arrows may be missing from a layout and are
         * null-checked wherever they are used; the custom font is applied only to views that were
         * found.
         */
        public ItemViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            itemView.setOnClickListener(this);

            this.clickListener = clickListener;
            this.view = itemView;
            name = (TextView) itemView.findViewById(R.id.itemresult_item_name);
            shop = (TextView) itemView.findViewById(R.id.itemresult_item_shop);
            price = (TextView) itemView.findViewById(R.id.itemresult_item_price);
            installment_payment = (TextView) itemView.findViewById(R.id.installment_payment);
            oldPrice = (TextView) itemView.findViewById(R.id.itemresult_item_priceold);
            labels = (LinearLayout) itemView.findViewById(R.id.itemresult_item_labels_layout);
            image = (ImageView) itemView.findViewById(R.id.image);
            favorite_flag = (ImageView) itemView.findViewById(R.id.itemresult_item_star);
            if (name != null) {
                FontUtil.setCustomFont(itemView.getContext(), name);
            }
            if (shop != null) {
                FontUtil.setCustomFont(itemView.getContext(), shop);
            }
            if (price != null) {
                FontUtil.setCustomFont(itemView.getContext(), price);
            }
            if (installment_payment != null) {
                FontUtil.setCustomFont(itemView.getContext(), installment_payment);
            }
            if (oldPrice != null) {
                FontUtil.setCustomFont(itemView.getContext(), oldPrice);
            }
            if (labels != null) {
                FontUtil.setCustomFont(itemView.getContext(), labels);
            }
            decorator = itemView.findViewById(R.id.itemresult_item_decorator);
            arrow = itemView.findViewById(R.id.itemresult_item_arrow);
            arrow_secondary = itemView.findViewById(R.id.itemresult_item_arrow_white);
        }

        public void setItem(Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            //Pass click
            if (clickListener != null && item != null) {
                // Skipped before the first bind, while item is still null.
                clickListener.onItemClick(item, getPosition(), v);
            }
        }
    }
}
