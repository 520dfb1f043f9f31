/*
 * Renders one tutorial page. The int passed to newInstance is a layout resource id: it is stored
 * in the arguments, read back in onCreate and inflated in onCreateView with the logo font applied.
 */
package caltavio.android.ui.fragment.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import caltavio.android.R;
import caltavio.android.util.FontUtil;

public class TutorialPageFragment extends Fragment {

	private static final String EXTRA_RESOURCE = "RES";
	/**
	 * The TYPE_ constants are layout ids, so any of them, or any other layout id, can be passed to
	 * newInstance.
	 */
	public static final int TYPE_HOME_1 = R.layout.tutorial_page_logo;
	public static final int TYPE_HOME_2 = R.layout.tutorial_page_home;
	public static final int TYPE_DETAIL = R.layout.tutorial_page_detail;
	public static final int TYPE_GRID = R.layout.tutorial_page_grid;
	public static final int TYPE_FAVORITE = R.layout.tutorial_page_favorites;
	private int mResourceId;

	public static TutorialPageFragment newInstance(int pageType) {
		Bundle bdl = new Bundle(1);
		bdl.putInt(EXTRA_RESOURCE, pageType);
		TutorialPageFragment f = new TutorialPageFragment();
		f.setArguments(bdl);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResourceId = getArguments().getInt(EXTRA_RESOURCE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(mResourceId, container, false);
		FontUtil.setLogoFont(inflater.getContext(), v);
		return v;
	}
}
