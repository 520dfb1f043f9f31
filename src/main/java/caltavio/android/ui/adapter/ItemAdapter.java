package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.Label;
import caltavio.android.model.Suggestion;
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
 * {@link ListAdapter} con funcionalidad para el uso de {@link Item}s.
 * <p/>
 * Este adapter viene con implementaciones base para poder usar un item con tamaño normal de lista o uno con vista detallada.
 */
public class ItemAdapter extends BaseAdapter {

    private static final int DEFAULT_LAYOUT_ID = 0;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ITEM_DETAIL = 1;
    private static final int TYPE_SUGGESTION = 2;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_MAX_COUNT = 4;

    protected final LayoutInflater mInflater;

    private List<Item> mItems;
    private List<Suggestion> mSuggestions;
    private boolean mUseDetailLayout;
    private boolean mShowFavoriteFlag;
    private int mCurrentColor;
    private int mRedPriceColor;
    private int mImageSize;
    private int mImageDetailSize;
    private int mCurrentImageSize;
    private int mLabelImageLayoutId;
    private int mLabelTextLayoutId;
    private int mLabelDiscountLayoutId;
    private int mItemLayoutResId;
    private int mItemDetailLayoutResId;
    private int mSuggestionLayoutResId;
    private FavoritesService mFavoriteService;
    private boolean mIsInWifiConnection;
    private boolean mHasSuggestions;

    /**
     * Crea un nuevo adapter para ser usado cuando se usa el {@link #setUseDetailLayout(boolean)} tanto con
     * {@code true} como con {@code false}.
     *
     * @param context                Context en el que se aplicara el Adapter
     * @param itemLayoutResId        ID del Layout del item
     * @param itemDetailLayoutResId  ID del Layout del item en modo Detalle
     * @param color                  Color actual a usar para las etiquetas
     */
    public ItemAdapter(Context context, int itemLayoutResId, int itemDetailLayoutResId, int color){
        mInflater = LayoutInflater.from(context.getApplicationContext());
        // initialize() runs inside the constructor, so a subclass override executes before the
        // subclass constructor body.
        initialize(context, itemLayoutResId, itemDetailLayoutResId, color);
    }

    /**
     * Crea un nuevo adapter para ser usado solo cuando se usara el {@link #setUseDetailLayout(boolean)} como
     * {@code false}
     *
     * @param context          Context en el que se aplicara el Adapter
     * @param itemLayoutResId  ID del Layout del item
     * @param color            Color actual a usar para las etiquetas
     */
    public ItemAdapter(Context context, int itemLayoutResId, int color){
        mInflater = LayoutInflater.from(context.getApplicationContext());
        initialize(context, itemLayoutResId, DEFAULT_LAYOUT_ID, color);
        // The detail layout id is 0 here, so detail mode must never be enabled on this adapter, or
        // inflating it would fail.
        mUseDetailLayout = false;
    }

    /**
     * Inicializa el Adapter con los valores de inicio necesarios para empezar a funcionar.
     *
     * @param context                Context en el que se aplicara el Adapter
     * @param itemLayoutResId        ID del Layout del item
     * @param itemDetailLayoutResId  ID del Layout del item en modo Detalle
     * @param color                  Color actual a usar para las etiquetas
     */
    protected void initialize(Context context, int itemLayoutResId, int itemDetailLayoutResId, int color){
        mItemLayoutResId = itemLayoutResId;
        mItemDetailLayoutResId = itemDetailLayoutResId;
        mSuggestionLayoutResId = R.layout.itemresult_grid_suggestion;
        mShowFavoriteFlag = true;
        context = context.getApplicationContext();
        // Wi-Fi state is read once; later connection changes do not affect image sizes or URLs.
        mIsInWifiConnection = NetUtils.isConnectedWifi(context);
        mFavoriteService = FavoritesService.getInstance();
        mCurrentColor = color;

        Resources res = context.getResources();
        mRedPriceColor = res.getColor(R.color.vm_discount_color);
        DrawableUtils.setColorStrokeInResourceShape(res, R.drawable.bg_white_border_graylight, mCurrentColor,
            (int) res.getDimension(R.dimen.sp_standar));
        mImageSize = (int) res.getDimension(R.dimen.itemresult_item_image);
        mImageDetailSize = (int) res.getDimension(R.dimen.itemresult_itemdetail_image);
        // On Wi-Fi the larger size is used even in list mode.
        mCurrentImageSize = mIsInWifiConnection ? mImageDetailSize : mImageSize;
        mLabelImageLayoutId = R.layout.itemresult_item_label_image;
        mLabelDiscountLayoutId = R.layout.itemresult_item_label_discount;
        mLabelTextLayoutId = R.layout.itemresult_item_label_text;
    }

    /**
     * Cambia si el {@link Adapter} mostrara o no la bandera de que el item es uno de los elegidos como favoritos. Esto
     * se mostrara solamente cuando el metodo {@link FavoritesService#getInstance()}.{@link
     * FavoritesService#isFavorite(long)} devuelva {@code true} para este item.
     *
     * @param show {@code true} para mostrarla, false en otro caso.
     */
    public void setShowFavoriteFlag(boolean show){
        mShowFavoriteFlag = show;
    }

    /**
     * Cambia el tipo de la vista que utilizara el Adapter para mostrar los items en el ListView correspondiente.
     *
     * @param  useDetailLayout {@code true} si se utilizara el item detallado y {@code false} en otro caso.
     */
    public void setUseDetailLayout(boolean useDetailLayout){
        mUseDetailLayout = useDetailLayout;
        // The small size is used only when both detail mode and Wi-Fi are off.
        mCurrentImageSize = !mUseDetailLayout && !mIsInWifiConnection ? mImageSize : mImageDetailSize;
        if (mUseDetailLayout) {
            mLabelImageLayoutId = R.layout.itemresult_itemdetail_label_image;
            mLabelDiscountLayoutId = R.layout.itemresult_itemdetail_label_discount;
            mLabelTextLayoutId = R.layout.itemresult_itemdetail_label_text;
        }else{
            mLabelImageLayoutId = R.layout.itemresult_item_label_image;
            mLabelDiscountLayoutId = R.layout.itemresult_item_label_discount;
            mLabelTextLayoutId = R.layout.itemresult_item_label_text;
        }
        // Forces rebinding so rows pick up the new layout type and label layouts.
        notifyDataSetChanged();
    }

    /**
     * Remueve la lista de {@link Item}s actual y los reemplaza con una nueva lista de {@link Item}s.
     *
     * @param newItems {@link List} que contiene los nuevos {@link Item}s
     */
    public final void setItems(List<Item> newItems){
        mItems = ArrayUtils.clearAndAddAllItem(mItems, newItems);
        notifyDataSetChanged();
    }

    /**
     * Pads an odd-sized list with a trailing null so suggestions fill whole rows of two; for
     * example, 3 suggestions become 4 entries and entry 3 shows the empty cell. This mutates the
     * caller's list, so an odd-sized list must accept add(). Once set, mHasSuggestions stays true.
     * Nothing is notified here, so the caller must refresh the adapter.
     */
    public void setSuggestions(List<Suggestion> suggestions){
        mHasSuggestions = true;
        if (suggestions.size() % 2 != 0){
            suggestions.add(null);
        }
        mSuggestions = suggestions;
    }

    /**
     * Remueve completamente la {@link List} de {@link Item}s etiquetados.
     */
    public final void clearItems(){
        mItems = null;
        notifyDataSetChanged();
    }

    /**
     * Obtiene la {@link List} de {@link Item}s etiquetados
     *
     * @return La {@link List} de {@link Item}s guardada o {@code null} si no hay ninguna lista guardada.
     */
    public final List<Item> getItems(){
        return mItems;
    }

    @Override
    public int getCount(){
        return ArrayUtils.size(mItems) + ArrayUtils.size(mSuggestions);
    }

    public int getItemCount(){
        return ArrayUtils.size(mItems);
    }

    public int getSuggestionCount(){
        return ArrayUtils.size(mSuggestions);
    }

    @Override
    public final Object getItem(int position){
        // Positions run through all suggestions first, including the null pad, and then through
        // the items. For example, with 4 suggestion entries, position 4 maps to item 0.
        Object result;
        if (mHasSuggestions){
            int suggestionsSize = ArrayUtils.size(mSuggestions);
            if (position < suggestionsSize){
                result = ArrayUtils.getItem(mSuggestions, position);
            }else{
                result = ArrayUtils.getItem(mItems, position - suggestionsSize);
            }
        }else{
            result = ArrayUtils.getItem(mItems, position);
        }
        return result;
    }

    @Override
    public final long getItemId(int position){
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position){
        // Makes the null padding cell non-clickable.
        return getItem(position) != null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        View v;
        Object dto = getItem(position);
        int type = getItemViewType(position);

        switch (type){
            case TYPE_ITEM:
                Item item1 = (Item) dto;
                ViewHolderItem holderItem;
                // The casts from getTag() rely on ListView passing back only views of the same
                // type. That holds as long as types stay within 0..TYPE_MAX_COUNT-1.
                if (convertView == null){
                    holderItem = createItemHolder();
                    convertView = mInflater.inflate(mItemLayoutResId, parent, false);
                    bindViews(holderItem, convertView);
                    convertView.setTag(holderItem);
                }else{
                    holderItem = (ViewHolderItem) convertView.getTag();
                }
                if (item1 != null){
                    populateData(convertView, holderItem, item1, position);
                }
                v = convertView;
                break;
            case TYPE_ITEM_DETAIL:
                Item item2 = (Item) dto;
                ViewHolderItem holderItem2;
                if (convertView == null){
                    holderItem2 = createItemHolder();
                    convertView = mInflater.inflate(mItemDetailLayoutResId, parent, false);
                    bindViews(holderItem2, convertView);
                    convertView.setTag(holderItem2);
                }else{
                    holderItem2 = (ViewHolderItem) convertView.getTag();
                }
                if (item2 != null){
                    populateData(convertView, holderItem2, item2, position);
                }
                v = convertView;
                break;
            case TYPE_SUGGESTION:
                Suggestion suggestion = (Suggestion) dto;
                ViewHolderSuggestion holderSugg;
                if (convertView == null){
                    holderSugg = new ViewHolderSuggestion();
                    convertView = mInflater.inflate(mSuggestionLayoutResId, parent, false);
                    holderSugg.title = (TextView) convertView.findViewById(R.id.itemresult_suggestion_title);
                    holderSugg.subtitle = (TextView) convertView.findViewById(R.id.itemresult_suggestion_subtitle);
                    convertView.setTag(holderSugg);
                }else{
                    holderSugg = (ViewHolderSuggestion) convertView.getTag();
                }
                if (suggestion != null){
                    holderSugg.title.setText(suggestion.getTitle());
                    holderSugg.subtitle.setText(UiUtil.replaceHtmlNewLine(suggestion.getType()));
                    FontUtil.setCustomFont(parent.getContext(), convertView);
                }
                v = convertView;
                break;
            case TYPE_EMPTY:
                // The empty cell is inflated fresh every time and ignores convertView.
                convertView = mInflater.inflate(R.layout.itemresult_grid_item_emptyview, parent, false);
                v = convertView;
                break;
            default:
                v = convertView;
        }

        return v;
    }

    /**
     * Procesa las Views de cada Item para guardar una referencia de cada una y poder acceder a ellas mas adelante.
     *
     * @param holder {@link ViewHolderItem} en donde se guardara la referencia a cada View
     * @param view   Vista del item desde donde se obtendran todas las views necesarias
     */
    protected void bindViews(ViewHolderItem holder, View view){
        // findViewById returns null for views the layout lacks. name, installment_payment and
        // favorite_flag are optional. price, oldPrice, shop, labels and image are used without
        // checks, so every item layout must contain them.
        holder.name = (TextView) view.findViewById(R.id.itemresult_item_name);
        holder.shop = (TextView) view.findViewById(R.id.itemresult_item_shop);
        holder.price = (TextView) view.findViewById(R.id.itemresult_item_price);
        holder.installment_payment = (TextView) view.findViewById(R.id.installment_payment);
        holder.oldPrice = (TextView) view.findViewById(R.id.itemresult_item_priceold);
        holder.labels = (LinearLayout) view.findViewById(R.id.itemresult_item_labels_layout);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.favorite_flag = (ImageView) view.findViewById(R.id.itemresult_item_star);
        if (holder.name != null){
            FontUtil.setCustomFont(view.getContext(), holder.name);
        }
        if (holder.shop != null) {
            FontUtil.setCustomFont(view.getContext(), holder.shop);
        }
        if (holder.price != null) {
            FontUtil.setCustomFont(view.getContext(), holder.price);
        }
        if (holder.installment_payment != null) {
            FontUtil.setCustomFont(view.getContext(), holder.installment_payment);
        }
        if (holder.oldPrice != null) {
            FontUtil.setCustomFont(view.getContext(), holder.oldPrice);
        }
        if (holder.labels != null) {
            FontUtil.setCustomFont(view.getContext(), holder.labels);
        }
    }

    protected void populateData(View convertView, ViewHolderItem holder, Item item, int position){
        holder.price.setText(item.getPrice());
        // Every branch resets both price color and oldPrice visibility, because a recycled holder
        // keeps the state of the previous item. The strike-through flag is only ever added, which
        // is why oldPrice is only visible when it should show.
        if (StringUtils.isNotEmptyOrNull(item.getPriceOld()) && StringUtils.notEquals(item.getPriceOld(), item.getPrice())){
            holder.price.setTextColor(mRedPriceColor);
            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.oldPrice.setText(item.getPriceOld());
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.price.setTextColor(Color.BLACK);
            holder.oldPrice.setVisibility(View.GONE);
        }
        if (holder.name != null) {
        	holder.name.setText(item.getTitle());
        }

        holder.shop.setText(item.getShopName());

        if (holder.installment_payment != null) {
        	if (item.getInstallmentPayment() != null){
        		holder.installment_payment.setVisibility(View.VISIBLE);
        		holder.installment_payment.setText(UiUtil.replaceHtmlNewLine(item.getInstallmentPayment()));
        	}
        	else{
        		holder.installment_payment.setVisibility(View.GONE);
        	}
        }

        final String imageUrl;
        // The detail image URL is used in detail mode or on Wi-Fi; the list URL is used otherwise.
        if (mUseDetailLayout || mIsInWifiConnection) {
            String largeUrl = item.getImageDetailUrl();
            String smallUrl = item.getImageUrl();
            imageUrl = largeUrl;
        } else {
            imageUrl = item.getImageUrl();
        }
        ImageProvider.fetchWithPicasso(convertView.getContext(), imageUrl, holder.image, false);

        if (holder.favorite_flag != null){
            if (mShowFavoriteFlag && mFavoriteService.isFavorite(item.getId())){
                holder.favorite_flag.setVisibility(View.VISIBLE);
                holder.favorite_flag.setImageResource(R.drawable.ic_menu_favorite_enable);
            }else{
                holder.favorite_flag.setVisibility(View.GONE);
            }
        }

        // Label views are recycled per holder. If the new label count differs from what this
        // holder last showed, all children are dropped and rebuilt. For example, going from 2
        // labels to 3 inflates 3 new views, while 2 to 2 reuses children 0 and 1 when their widget
        // class still fits. The stored count is not updated when the item has no labels.
        int labelCount = ArrayUtils.size(item.getLabels());
        if (labelCount != holder.previousPopulatedLabelsCount)
            holder.labels.removeAllViews();
        if (labelCount > 0){
            holder.previousPopulatedLabelsCount = labelCount;
            for (int j = 0; j < labelCount; j++){
                Label label = item.getLabels()[j];
                View labelView = holder.labels.getChildAt(j);
                boolean reuse = labelView != null;
                int labelImageResource = LabelUtils.getDrawableResouceId(label.getKey());
                // A non-zero drawable id means the label is drawn as an image; otherwise it is
                // text, using the discount layout for discount keys.
                if (labelImageResource != 0){
                    ImageView imageLabelView;
                    if (!(labelView instanceof ImageView)){
                        imageLabelView = (ImageView) mInflater.inflate(mLabelImageLayoutId, holder.labels, false);
                    }else{
                        imageLabelView = (ImageView) labelView;
                    }
                    imageLabelView.setImageResource(labelImageResource);
                    labelView = imageLabelView;
                }else{
                    TextView textLabelView;
                    int textLayoutId = LabelUtils.isDiscountLabel(label.getKey()) ?
                        mLabelDiscountLayoutId : mLabelTextLayoutId;
                    if (!(labelView instanceof TextView) || !Integer.valueOf(textLayoutId).equals(labelView.getTag())){
                        textLabelView = (TextView) mInflater
                            .inflate(textLayoutId, holder.labels, false);
                        textLabelView.setTag(textLayoutId);
                    }else{
                        textLabelView = (TextView) labelView;
                    }
                    textLabelView.setText(label.getTitle());
                    labelView = textLabelView;
                }
                // The second argument, 0x00000000, is fully transparent in ARGB.
                labelView.setBackgroundColor(DrawableUtils.parseColorAsInt(label.getColor(), 0x00000000));
                // Removing and re-adding at the same index keeps label order. This works both when
                // labelView is the existing child and when it is a freshly inflated replacement.
                if (reuse){
                    holder.labels.removeViewAt(j);
                }
                holder.labels.addView(labelView, j);
            }
            FontUtil.setCustomFont(mInflater.getContext(), holder.labels);
        }
    }

    @Override
    public int getItemViewType(int position){
        int type;
        // Without suggestions every position is an item row, even if the item is null. With
        // suggestions, the null pad gives TYPE_EMPTY.
        if (mHasSuggestions){
            Object item = getItem(position);
            if (item instanceof Item){
                type = mUseDetailLayout ? TYPE_ITEM_DETAIL : TYPE_ITEM;
            } else if (item instanceof Suggestion){
                type = TYPE_SUGGESTION;
            }  else {
                type = TYPE_EMPTY;
            }
        }else{
            type = mUseDetailLayout ? TYPE_ITEM_DETAIL : TYPE_ITEM;
        }
        return type;
    }

    @Override
    public int getViewTypeCount(){
        return TYPE_MAX_COUNT;
    }

    protected ViewHolderItem createItemHolder() {
        return new ViewHolderItem();
    }

    static class ViewHolderItem {
        TextView name;
        TextView shop;
        TextView installment_payment;
        TextView price;
        TextView oldPrice;
        LinearLayout labels;
        ImageView favorite_flag;
        ImageView image;
        int previousPopulatedLabelsCount;
    }

    private static class ViewHolderSuggestion {
        TextView title;
        TextView subtitle;
    }
}
