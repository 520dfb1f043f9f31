/*
 * Shows one filter block's entries as tappable text chips in a flow layout, wrapping as needed,
 * and hands taps to the shared handler in the base fragment. initializeOnCreate reads the block
 * and its index from the fragment arguments, and it must run before onCreateView, which uses the
 * block. While onCreateView builds the chips, it also joins the titles of the selected entries
 * into the subtitle passed to fetchSectionHeader. Each chip stores its entry and its 1-based
 * position as tags, and onClick reads them back to report the tap.
 */
package caltavio.android.new_app.newfilter.blocks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.ui.widget.FlowLayout;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;

/**
 * Filter implementation for blocks which sees its values presented in a grid auto-fit
 */
public class NewFilterGridFlowImpl extends NewFilterBaseBlockFragment {
    private FilterBlock mFilterBlock;
    int blockIndex;

    @Override
    protected void initializeOnCreate(final Bundle args) {
        mFilterBlock = (FilterBlock)args.get(EXTRA_CONTENT);
        blockIndex = args.getInt(EXTRA_BLOCK_INDEX);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_filter_content_grid_auto, container, false);


        FlowLayout flowLayout = (FlowLayout) v.findViewById(R.id.filter_content);

        StringBuilderPooled subtitleBuilder = StringBuilderPooled.obtein();

        // With no values, no chips are added and the subtitle stays empty.
        if (ArrayUtils.size(mFilterBlock.getValues()) > 0) {
            // Positions are 1-based, so the first chip reports 1, the same numbering the grid and
            // price blocks use.
            int viewPosition = 1;

            for (final FilterEntry entry : mFilterBlock.getValues()) {
                final View view = inflater.inflate(R.layout.new_filter_content_grid_auto_item, container, false);
                TextView textView = (TextView)view.findViewById(R.id.filter_griditem_text);
                textView.setText(entry.getTitle());
                textView.setTextColor(mColorStateListForText);
                // The default tag holds the entry and the keyed tag below holds the position;
                // onClick uses the entry tag to tell chips apart from other clickable views.
                textView.setTag(entry);
                textView.setTag(R.id.view_position, viewPosition);

                if (entry.isSelected()) {
                    textView.setSelected(true);
                    // The separator goes only between titles: selected entries A and C give "A",
                    // then "A" + SUBTITLE_SEPARATOR + "C".
                    if (subtitleBuilder.length() == 0) {
                        subtitleBuilder.append(entry.getTitle());
                    } else {
                        subtitleBuilder.append(SUBTITLE_SEPARATOR).append(entry.getTitle());
                    }
                }

                textView.setOnClickListener(this);
                FontUtil.setCustomFont(inflater.getContext(), textView);
                flowLayout.addView(view);
                viewPosition = viewPosition + 1;
            }
        }

        String subTitle = subtitleBuilder.toStringAndRelease();

        fetchSectionHeader(v, mFilterBlock.getTitle(), subTitle, mFilterBlock.isExpandedByDefault(), blockIndex);

        return v;
    }

    @Override
    public void onClick(final View v) {
        Object obj = v.getTag();
        if (obj instanceof FilterEntry) {
            // Every chip sets this tag, so an entry tag always comes with a position.
            int entryIndex = (int) v.getTag(R.id.view_position);
            handleFilterEntryClicked(mFilterBlock, (FilterEntry)obj, blockIndex, entryIndex);
        } else {
            // Views without an entry tag, such as header views wired by the base class, fall
            // through to it.
            super.onClick(v);
        }
    }

}
