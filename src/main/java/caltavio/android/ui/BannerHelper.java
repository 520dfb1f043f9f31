/*
 * Builds and fills banner views whose whole geometry is derived from one available width. Callers
 * compute BannerSpecs from the width, inflate the layout, wire its views into a BannerViewHolder
 * once, then call populateBanner for each Banner shown. Because a holder is reused, populateBanner
 * resets tag, click listener, background, image and all three texts on every call. Title rows get
 * heights from the specs, and the height left over is spread into outer margins.
 */
package caltavio.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.model.BannerTitle;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

public class BannerHelper {

	private BannerHelper() {
	}
	
	/**
	 * The view is inflated without attaching, so the caller adds it. Passing a parent gives it
	 * layout params, and attachBannerViews reads those params, so viewGroup must not be null.
	 */
	public static View inflateBanner(LayoutInflater layoutInflater, BannerSpecs bannerSpecs, ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.home_banner, viewGroup, false);
	}
	
	public static BannerViewHolder attachBannerViews(Context ctx, BannerSpecs bannerSpecs, View bannerLayout) {
		BannerViewHolder viewHolder = new BannerViewHolder();
		viewHolder.layout = bannerLayout;
		
	    // The existing params object is changed in place, so the banner takes the spec size once
	    // it is laid out.
	    ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
	    params.width = bannerSpecs.width;
	    params.height = bannerSpecs.height;
		
	    viewHolder.image = (ImageView) bannerLayout.findViewById(R.id.home_banner_image);
		
		View titlesLayout = bannerLayout.findViewById(R.id.home_banner_text_layout);
		
		// The cast requires the titles layout to sit inside a RelativeLayout. Its height matches
		// the banner so the margins set in populateBanner are measured against the full height.
		RelativeLayout.LayoutParams titlesLayoutParams = (RelativeLayout.LayoutParams) titlesLayout.getLayoutParams();
		titlesLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		titlesLayoutParams.height = bannerSpecs.height;
		
		viewHolder.title1 = (TextView) bannerLayout.findViewById(R.id.home_banner_title1);
		viewHolder.title2 = (TextView) bannerLayout.findViewById(R.id.home_banner_title2);
		viewHolder.title3 = (TextView) bannerLayout.findViewById(R.id.home_banner_title3);
		
		FontUtil.setCustomFont(ctx, viewHolder.title1);
		FontUtil.setCustomFont(ctx, viewHolder.title2);
		FontUtil.setCustomFont(ctx, viewHolder.title3);

		return viewHolder;
	}
	
	public static void populateBanner(Context ctx, Banner banner, BannerSpecs bannerSpecs, BannerViewHolder viewHolder, View.OnClickListener listener, int color, boolean isMostWanted) {
		// Only banners with a tag set are clickable. The banner is stored under tag_data so the
		// shared listener can tell which one was tapped.
		if (banner.getTagSet() != null) {
			viewHolder.layout.setTag(R.id.tag_data, banner);
			viewHolder.layout.setOnClickListener(listener);
		} else {
			viewHolder.layout.setTag(R.id.tag_data, null);
			viewHolder.layout.setOnClickListener(null);
		}
        Drawable mTransparentDrawableColor = new ColorDrawable(Color.TRANSPARENT);
        // isMostWanted inverts the states: the theme color shows at rest and transparency when
        // pressed or selected. Otherwise the banner is transparent at rest and colored when
        // pressed or selected. The empty state set is added last because StateListDrawable uses
        // the first matching entry.
        StateListDrawable states = new StateListDrawable();
        if (isMostWanted){
			states.addState(new int[]{android.R.attr.state_pressed}, mTransparentDrawableColor);
			states.addState(new int[]{android.R.attr.state_selected},mTransparentDrawableColor);
			states.addState(new int[]{},new ColorDrawable(color));
		}
		else {
			states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
			states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color));
			states.addState(new int[]{}, mTransparentDrawableColor);
		}
		UiUtil.setBackgroundDrawable(viewHolder.layout, states);

		// The placeholder is set before the asynchronous load so a reused view does not keep
		// showing the previous banner's image.
		viewHolder.image.setImageResource(R.drawable.bg_white);
		ImageProvider.fetchWithPicasso(ctx, banner.getImageUrl(), viewHolder.image, true);
		
		// Every row starts at normal text height; rows with no matching title keep it.
		RelativeLayout.LayoutParams title1Params = (RelativeLayout.LayoutParams) viewHolder.title1.getLayoutParams();
		title1Params.height = bannerSpecs.textSizeNormal;
		RelativeLayout.LayoutParams title2Params = (RelativeLayout.LayoutParams) viewHolder.title2.getLayoutParams();
		title2Params.height = bannerSpecs.textSizeNormal;
		RelativeLayout.LayoutParams title3Params = (RelativeLayout.LayoutParams) viewHolder.title3.getLayoutParams();
		title3Params.height = bannerSpecs.textSizeNormal;
		
		int viewHeights = 0; //altura que reservo para las vistas
		int measurementsCount = 0; //medidas cargadas de la API en este caso 0, 1, 2 o 3
		
		viewHolder.title1.setText("");
		viewHolder.title2.setText("");
		viewHolder.title3.setText("");
		
		// Each title counts as a measurement even when its row position is outside 1 to 3, in
		// which case it adds 0 height.
		if (banner.getTitles() != null) {
			for (BannerTitle bannerTitle : banner.getTitles()) {
				int newRowHeight = 0;
				
				measurementsCount++;
				
				switch (bannerTitle.getRowPositionInBanner()) {
				case 1: newRowHeight = title1Params.height = populateTitleBanner(viewHolder.title1, bannerTitle, bannerSpecs, color); break;
				case 2: newRowHeight = title2Params.height = populateTitleBanner(viewHolder.title2, bannerTitle, bannerSpecs, color); break;
				case 3: newRowHeight = title3Params.height = populateTitleBanner(viewHolder.title3, bannerTitle, bannerSpecs, color); break;
				}
				
				viewHeights += newRowHeight;
			}
		}
		
		//si no tenia la altura de alguno de los textos llenada, sumo un textSizeNormal
		for (int i = 3 - measurementsCount; i > 0; i--) {
			viewHeights += bannerSpecs.textSizeNormal;
		}
		
		//funcionamiento de la posicion de las vistas, control visual (se respeta el tamaño de fuente asignado)
		int marginSp = Math.round((bannerSpecs.height - viewHeights) / 4f); //4 espacios: debajo del title1, medio entre el 1 y el 2, medio entre el 2 y el 3, y abajo del title3
		
		title1Params.topMargin = marginSp;
		title3Params.bottomMargin = marginSp;
			
	}
	
	/**
	 * Fills one row and returns the row height chosen by the size category, not the measured text
	 * size. The "auto" text color is matched case-sensitively, the "auto" background
	 * case-insensitively. Unparsable colors fall back to black text and a transparent background.
	 */
	private static int populateTitleBanner(TextView textView, BannerTitle bannerTitle, BannerSpecs bannerSpecs, int defaultColor) {
		textView.setText(bannerTitle.getTitle());
		
		int textColor = defaultColor;
		if (!StringUtils.equals(bannerTitle.getTextColor(), "auto")) {
			textColor = DrawableUtils.parseColorAsInt(bannerTitle.getTextColor(), Color.BLACK);
		}
		textView.setTextColor(textColor);
		
		int viewBgColor = Color.TRANSPARENT;
		if (bannerTitle.getBgColor() == null) {
			viewBgColor = Color.TRANSPARENT;
		} else if (StringUtils.equalsIgnoreCase(bannerTitle.getBgColor(), "auto")) {
			viewBgColor = defaultColor;
		} else {
			viewBgColor = DrawableUtils.parseColorAsInt(bannerTitle.getBgColor(), Color.TRANSPARENT);
		}
		textView.setBackgroundColor(viewBgColor);
		
		// An unknown category keeps 1, making that row one pixel tall.
		int chosenSize = 1;
		switch (bannerTitle.getTextSizeCategory()) {
		case 1: chosenSize = bannerSpecs.textSizeSmall; break;
		case 2: chosenSize = bannerSpecs.textSizeNormal; break;
		case 3: chosenSize = bannerSpecs.textSizeBig; break;
		}
		
		// The text is shrunk to fit the banner width and the row height minus the view's vertical
		// padding.
		int padding = textView.getPaddingTop() + textView.getPaddingBottom();
		
		float textSize = UiUtil.calculateMinTextSizeToFitInPx(bannerTitle.getTitle(), bannerSpecs.width, chosenSize - padding);
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		return chosenSize;
	}

	/**
	 * Example: width 720 gives height round(200.0) = 200, big round(57.14) = 57, normal
	 * round(45.6) = 46 and small round(39.9) = 40.
	 */
	public static BannerSpecs calculateBannerSpecsFromWidth(int width) {
		BannerSpecs bannerSpecs = new BannerSpecs();
		bannerSpecs.width = width;
		bannerSpecs.height = Math.round(width / 3.6f);
		bannerSpecs.textSizeBig = Math.round(bannerSpecs.height / 3.5f);
		bannerSpecs.textSizeNormal = Math.round(bannerSpecs.textSizeBig - bannerSpecs.textSizeBig * 0.2f);
		bannerSpecs.textSizeSmall = Math.round(bannerSpecs.textSizeBig - bannerSpecs.textSizeBig * 0.3f);
		return bannerSpecs;
	}
	
	public static class BannerSpecs {
		public int width;
		public int height;
		public int textSizeBig;
		public int textSizeNormal;
		public int textSizeSmall;
	}
	
	/**
	 * Fields are package-private and are filled only by attachBannerViews.
	 */
	public static class BannerViewHolder {
		View layout;
		ImageView image;
		TextView title1;
		TextView title2;
		TextView title3;
	}	
}
