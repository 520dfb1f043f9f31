/*
 * Shows most-wanted items as image tiles. setData appends items, clearData empties the list, and
 * each bind loads the item's regular image URL through ImageProvider. Every row gets a state list
 * background that switches to the accent-bordered frame when it is pressed, selected or disabled.
 * Clicks reach ClickListener with the item last bound to the holder and its position.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.UiUtil;

/**
 * Adapter for the most wanted recycler view.
 */
public class MostWantedAdapter extends RecyclerView.Adapter<MostWantedAdapter.ItemViewHolder> {

   private final Drawable mSelectedAndPressedDrawable;
   private final Drawable mNormalDrawable;
   /**
    * Created once and never replaced, so getData hands out the live list.
    */
   private final List<Item> mItemList;
   private final ClickListener mClickListener;
   private final Context context;

   /**
    * Builds the accent border drawable once; every row's state list shares it and the transparent
    * normal drawable.
    */
   public MostWantedAdapter(Context context, int color, ClickListener clickListener) {
      Resources resources = context.getResources();

      // Set the correct background image (border) of the item.
      mSelectedAndPressedDrawable = DrawableUtils.setColorStrokeInResourceShape(resources,
            R.drawable.bg_white_border_graylight,
            color,
            (int) resources.getDimension(R.dimen.sp_standar));

      mNormalDrawable = resources.getDrawable(R.drawable.bg_transparent);
      mClickListener = clickListener;
      mItemList = new ArrayList<>(15);
      this.context = context;
   }

   /**
    * Appends rather than replaces: calling setData twice with 5 items gives 10 rows unless
    * clearData runs in between.
    */
   public final void setData(List<Item> items) {
      mItemList.addAll(items);
      notifyDataSetChanged();
   }

   public final void clearData() {
      mItemList.clear();
      notifyDataSetChanged();
   }

   public final List<Item> getData() {
      return mItemList;
   }

   @Override
   public int getItemCount() {
      return mItemList.size();
   }

   @Override
   public void onBindViewHolder(ItemViewHolder itemViewHolder, final int position) {
      // The result can be null; then the holder's item becomes null and no image load starts.
      Item item = ArrayUtils.getItemOrNull(mItemList, position);

      itemViewHolder.setItem(item);

      // PICASSO
      if (item != null) {
         ImageProvider.fetchWithPicasso(context, item.getImageUrl(), itemViewHolder.image, false);
      }
   }

   @Override
   public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mostwanted_item, viewGroup, false);

      // A StateListDrawable uses the first state set that matches, so the empty set, which matches
      // every state, has to stay last as the default.
      final StateListDrawable statesDrawable = new StateListDrawable();
      statesDrawable.addState(new int[]{android.R.attr.state_pressed}, mSelectedAndPressedDrawable);
      statesDrawable.addState(new int[]{android.R.attr.state_selected}, mSelectedAndPressedDrawable);
      // The minus sign means "not enabled", so disabled rows also show the border.
      statesDrawable.addState(new int[]{-android.R.attr.state_enabled}, mSelectedAndPressedDrawable);
      statesDrawable.addState(new int[]{}, mNormalDrawable);

      UiUtil.setBackgroundDrawable(itemView, statesDrawable);
      return new ItemViewHolder(itemView, mClickListener);
   }

   public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      ClickListener clickListener;
      Item item;
      ImageView image;
      ProgressBar imageProgressBar;

      public ItemViewHolder(View itemView, ClickListener clickListener) {
         super(itemView);
         itemView.setOnClickListener(this);

         this.clickListener = clickListener;
         this.image = (ImageView) itemView.findViewById(R.id.mostwanted_item_image);
         this.imageProgressBar = (ProgressBar) itemView.findViewById(R.id.mostwanted_item_image_progressbar);
      }

      public void setItem(Item item) {
         this.item = item;
      }

      @Override
      public void onClick(View v) {
         // Pass click
         if (clickListener != null && item != null) {
            // Ignored until a bind has set the item.
            clickListener.onItemClick(item, getPosition());
         }
      }
   }

   public interface ClickListener {
      void onItemClick(Item item, int position);
   }
}
