/*
 * Shows the user's recent searches as chips in a flow layout and routes taps on them. populateData
 * reads the list from mCallback each time it runs and builds one item view per Suggestion or
 * SearchTerm. Each view stores its model object as a tag, so onClick can tell which kind was
 * tapped. A suggestion also carries its 1-based place in the list, which onClick forwards with the
 * selection, while a search term is resubmitted through mSearchCallBack. An empty list hides the
 * block and its clear button.
 */
package caltavio.android.ui.fragment.user;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.ui.widget.FlowLayout;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;

public class UserSpaceBlockRecentSearchesImpl extends UserSpaceBlockBaseFragment implements View.OnClickListener {

    /**
     * Holds the chips; it is emptied and refilled on every populateData call that finds a
     * non-empty list.
     */
    private FlowLayout mFlowLayout;
    /**
     * Text shown instead of the chips when there is nothing to list.
     */
    private TextView mEmptyContentLayout;

    /**
     * No per-instance state is kept here; the block reads its list from mCallback each time
     * populateData runs.
     */
    @Override
    protected void initializeOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up only here, so populateData must run after onCreateView or the
        // fields are still null.
        final View view = inflater.inflate(R.layout.user_content_flow, container, false);

        mFlowLayout = (FlowLayout) view.findViewById(R.id.user_content);
        mEmptyContentLayout = (TextView) view.findViewById(R.id.user_content_empty);
        mEmptyContentLayout.setText(getString(R.string.translations_app_share_favorites_listEmpty));

        fetchSectionHeader(view, getString(R.string.translations_app_share_searchHistory));

        return view;
    }

    @Override
    public void populateData() {
        final Activity activity = getActivity();
        if (activity != null) {
            final Resources resources = getResources();

            // Recolors the stroke of the shared bordered background with this block's color, at a
            // width taken from the standard dimension.
            DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.bg_white_border_graylight, mBackgroundColor, (int) resources.getDimension(R.dimen.sp_standar));

            final List<VmObject> searches = mCallback.getRecentSearches();
            // Old chips are removed only on this path; on the empty path the whole view is hidden
            // instead.
            if (ArrayUtils.size(searches) > 0) {
                mFlowLayout.removeAllViews();
                setClearBtnVisibility(true);
                mEmptyContentLayout.setVisibility(View.GONE);
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                }

                final LayoutInflater inflater = LayoutInflater.from(activity);
                // Counts every entry, including ones of neither kind, so a suggestion's position
                // is its 1-based place in the full list: in [term, suggestion] the suggestion gets
                // 2.
                int index = 1;
                for (final VmObject search : searches) {
                    if (search instanceof Suggestion) {
                        // Inflated with the flow as parent for its layout params but not attached;
                        // addView attaches it after its tags are set.
                        final View view = inflater.inflate(R.layout.user_content_flow_item, mFlowLayout, false);

                        final TextView title = (TextView) view.findViewById(R.id.user_flow_item_title);
                        title.setText(search.getTitle());

                        final TextView subtitle = (TextView) view.findViewById(R.id.user_flow_item_subtitle);
                        subtitle.setText(((Suggestion) search).getType());

                        view.setOnClickListener(this);
                        // The tag holds the model object itself; onClick branches on its runtime
                        // type.
                        view.setTag(R.id.tag_data, search);
                        view.setTag(R.id.view_position, Integer.valueOf(index));

                        FontUtil.setCustomFont(activity, title);
                        FontUtil.setCustomFont(activity, subtitle);
                        mFlowLayout.addView(view);
                    } else if (search instanceof SearchTerm) {
                        final View view = inflater.inflate(R.layout.user_content_flow_item, mFlowLayout, false);

                        final TextView title = (TextView) view.findViewById(R.id.user_flow_item_title);
                        title.setText(search.getTitle());

                        final TextView subtitle = (TextView) view.findViewById(R.id.user_flow_item_subtitle);
                        // A search term has no type, so a fixed query description is shown as the
                        // subtitle and no position tag is set.
                        subtitle.setText(getString(R.string.abc_searchview_description_query));

                        view.setOnClickListener(this);
                        view.setTag(R.id.tag_data, search);

                        FontUtil.setCustomFont(activity, title);
                        FontUtil.setCustomFont(activity, subtitle);
                        mFlowLayout.addView(view);
                    }
                    index++;
                }
            } else {
                if (getView() != null) {
                    getView().setVisibility(View.GONE);
                }
                setClearBtnVisibility(false);
                mEmptyContentLayout.setVisibility(View.VISIBLE);
                FontUtil.setCustomFont(activity, mEmptyContentLayout);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Chip views carry a model in tag_data; any other view, such as the clear button, gets
        // null here and falls through to the id check.
        final Object object = v.getTag(R.id.tag_data);
        if (object instanceof Suggestion) {
            // Only suggestions carry a position tag, and it is unboxed here, so every suggestion
            // chip must have it set.
            final int position = ((Integer) v.getTag(R.id.view_position)).intValue();

            mCallback.onSuggestionSelected((Suggestion) object, "userSpaceSearch", position);
        } else if (object instanceof SearchTerm) {
            final String searchString = String.valueOf(((VmObject) object).getTitle());
            // Only a title with non-empty text is resubmitted as a search.
            if (StringUtils.isNotEmptyOrNull(searchString)) {
                mSearchCallBack.onRecentSearchSubmit((SearchTerm) object);
            }
        } else if (v.getId() == R.id.user_content_clear_btn) {
            mCallback.onClearSearches();
        }
    }
}
