/*
 * Banner block of the user space. It sizes the banner from the screen width in onCreate, inflates
 * it through BannerHelper, fills it with the parent's banner and forwards clicks to the parent.
 */
package caltavio.android.ui.fragment.user;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.ui.BannerHelper;
import caltavio.android.util.Utils;

public class UserSpaceBlockBannerImpl extends UserSpaceBlockBaseFragment implements OnClickListener {

	BannerHelper.BannerSpecs mBannerSpecs;
	BannerHelper.BannerViewHolder mBannerViewHolder;
	View mBannerLayout;

	@Override
	protected void initializeOnCreate(Bundle args) {
		final Resources resources = getResources();
		final int screenWidth = Utils.getScreenwidth(getActivity());
		// The dimension is truncated before doubling, e.g. 16.5px of padding gives 32, so a 1080px
		// screen leaves a 1048px banner width.
		int paddingWidth = (int) resources.getDimension(R.dimen.home_user_space_padding)*2;
		final int width = screenWidth - paddingWidth;

		mBannerSpecs = BannerHelper.calculateBannerSpecsFromWidth(width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBannerLayout = BannerHelper.inflateBanner(inflater, mBannerSpecs, container);
		mBannerViewHolder = BannerHelper.attachBannerViews(inflater.getContext(), mBannerSpecs, mBannerLayout);
		return mBannerLayout;
	}

	@Override
	public void populateData() {
		Activity activity = getActivity();
		if (activity != null) {
			final Banner banner = mCallback.getBanner();
			// Nothing is filled in when the fragment is detached or the parent has no banner; this
			// fragment is passed along as the click listener.
			if (banner != null) {
				BannerHelper.populateBanner(activity, banner, mBannerSpecs, mBannerViewHolder, this, mBackgroundColor, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view must carry its Banner under the R.id.tag_data tag.
		final Banner banner = (Banner) v.getTag(R.id.tag_data);
		mCallback.onBannerSelected(banner);
	}

}
