/*
 * Renders one filter block as a vertical list of selectable entries, with an autocomplete search
 * box above it when the block is searchable. initializeOnCreate reads the block and its index from
 * the arguments, and onCreateView builds the header and calls populateData, which returns the
 * selected titles joined for the section subtitle. Entry clicks, "more" rows and "less" rows all
 * arrive in onClick: entries are passed to the base class, while "more" and "less" flip
 * mIsExpanded and rebuild the list. Typed text goes out through mCallBack.onRequiredSuggestions,
 * and the results come back through setSuggestions into the adapter that populateData attached.
 */
package caltavio.android.new_app.newfilter.blocks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.UI;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.ui.adapter.VmObjectAdapter;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.FontUtil;
import caltavio.android.util.LabelUtils;
import caltavio.android.util.StringBuilderPooled;

public class NewFilterSearchableListImpl extends NewFilterBaseBlockFragment implements View.OnClickListener {

    private LinearLayout mListLinearLayout;
    private AutoCompleteTextView mSearch;
    private View mSearchLayout;
    private FilterBlock mFilterBlock;
    /**
     * When false, at most UI.filter.MAX_LIST_ELEMENTS rows are shown; when true, every entry is
     * shown. Only onClick changes it after creation.
     */
    private boolean mIsExpanded;
    /**
     * Lets the search-box tracking event fire once per list build; populateData sets it back to
     * true, so expanding or collapsing the list re-arms it.
     */
    private boolean isFirstSearchBox = true;
    /**
     * Position of this block, passed to every callback and built into the tracking area and
     * category strings.
     */
    private int blockIndex;

    @Override
    protected void initializeOnCreate(Bundle arguments) {
        // Get arguments
        mFilterBlock = (FilterBlock) arguments.get(EXTRA_CONTENT);
        blockIndex = arguments.getInt(EXTRA_BLOCK_INDEX);
        // Each creation starts collapsed, since the flag is not read from any saved state.
        mIsExpanded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        final View v = inflater.inflate(R.layout.new_filter_content_list, container, false);

        // Extract necessary UI elements
        mListLinearLayout = (LinearLayout) v.findViewById(R.id.filter_list);
        mSearchLayout = v.findViewById(R.id.filter_list_header);

        // Non-searchable blocks leave mSearch null, which is why populateData and setSuggestions
        // check it before use.
        if (mFilterBlock.isSearchable()) {
            mSearch = (AutoCompleteTextView) v.findViewById(R.id.filter_list_header_search);

            TextView searchTitle = (TextView) v.findViewById(R.id.filter_list_header_searchtitle);
            searchTitle.setText(mFilterBlock.getSearchDecorator().getSearchTitle());

            TextView listTitle = (TextView) v.findViewById(R.id.filter_list_header_listtitle);
            listTitle.setText(mFilterBlock.getSearchDecorator().getListTitle());

            Context ctx = inflater.getContext();
            FontUtil.setCustomFont(ctx, mSearch);
            FontUtil.setCustomFont(ctx, searchTitle);
            FontUtil.setCustomFont(ctx, listTitle);

            // Must run after mSearch is assigned above, because populateSearch dereferences it.
            populateSearch();
        } else {
            mSearchLayout.setVisibility(View.GONE);
        }

        // Populate data
        String subtitle = populateData(inflater);

        // Prepare section header
        fetchSectionHeader(v, mFilterBlock.getTitle(), subtitle, mFilterBlock.isExpandedByDefault(), blockIndex);

        return v;
    }

    private String populateData(final LayoutInflater inflater) {
        // Clearing first lets later calls from the more/less clicks rebuild the list instead of
        // appending a second copy.
        mListLinearLayout.removeAllViews();
        String generatedSubtitle = null;
        isFirstSearchBox = true;
        // With no block, the list stays empty and the subtitle is null.
        if (mFilterBlock == null) {
            return generatedSubtitle;
        }

        // Prepare search
        if(mSearch != null) {
            // A fresh, empty adapter is attached on every rebuild, so suggestions shown before an
            // expand or collapse are dropped until setSuggestions fills it again.
            VmObjectAdapter mSuggestionsAdapter = new VmObjectAdapter(inflater.getContext(),
                    R.layout.new_filter_content_search_suggestion,
                    R.id.filter_search_suggestion_title,
                    new ArrayList<>());

            mSearch.setAdapter(mSuggestionsAdapter);
        }

        // List data
        if (mFilterBlock.getValues() != null) {
            int entryCount = mFilterBlock.getValues().length;
            int visibleViewLength;
            if (mIsExpanded) {
                visibleViewLength = entryCount;
            } else {
                // For example, if the limit were 5 and the block had 12 entries, 5 rows would be
                // shown while collapsed and all 12 once expanded.
                visibleViewLength = Math.min(entryCount, UI.filter.MAX_LIST_ELEMENTS);
            }

            StringBuilderPooled subtitleBuilder = StringBuilderPooled.obtein();
            // The loop covers every entry, not just the visible ones, so selected entries past the
            // cut still appear in the subtitle.
            for (int i = 0; i < entryCount; i++) {
                FilterEntry entry = mFilterBlock.getValues()[i];

                // Add entries to list
                if (i < visibleViewLength) {
                    // The position passed on is 1-based, and onClick reports it back unchanged.
                    mListLinearLayout.addView(inflateFilterEntryView(inflater, mListLinearLayout, entry, i + 1));
                    // Separators go only between visible rows, so 3 visible rows give row,
                    // separator, row, separator, row.
                    if (i != visibleViewLength - 1) {
                        //separator, except after the last visible entry
                        View separator = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                        mListLinearLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    }
                }

                // Assemble subtitle
                if (entry.isSelected()) {
                    // The first selected title is added without a separator, so selected entries A
                    // and C give "A", then SUBTITLE_SEPARATOR, then "C".
                    if (subtitleBuilder.length() == 0) {
                        subtitleBuilder.append(entry.getTitle());
                    } else {
                        subtitleBuilder.append(SUBTITLE_SEPARATOR).append(entry.getTitle());
                    }
                }
            }
            // The builder taken from the pool above is released here and must not be touched
            // afterwards.
            generatedSubtitle = subtitleBuilder.toStringAndRelease();

            // Show more or less if needed
            if (!mIsExpanded && visibleViewLength < entryCount) {
                //separator
                View separator = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                mListLinearLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                //show more view
                View moreView = inflater.inflate(R.layout.new_filter_content_list_item_more,
                        mListLinearLayout, false);
                // The "more" row is added only when collapsed and entries were cut off. onClick
                // recognises it by the id R.id.listitem_more, not by a tag.
                moreView.setOnClickListener(this);
                FontUtil.setCustomFont(inflater.getContext(), moreView);
                mListLinearLayout.addView(moreView);

                //separator
                View separator2 = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                mListLinearLayout.addView(separator2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            } else if (mIsExpanded && entryCount > UI.filter.MAX_LIST_ELEMENTS) {
                //separator
                View separator = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                // The "less" row needs more entries than the limit, so lists that fit within the
                // limit never get a toggle.
                mListLinearLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                //show less view
                View moreView = inflater.inflate(R.layout.new_filter_content_list_item_less,
                        mListLinearLayout, false);
                moreView.setOnClickListener(this);
                mListLinearLayout.addView(moreView);

                //separator
                View separator2 = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                mListLinearLayout.addView(separator2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
        }

        return generatedSubtitle;
    }

    /**
     * Builds one row. The title view carries the entry as its plain tag and the 1-based position
     * under R.id.view_position, and onClick reads both back.
     */
    private View inflateFilterEntryView(final LayoutInflater inflater, final ViewGroup container,
                                        final FilterEntry entry, final int entryIndex) {
        View v = inflater.inflate(R.layout.new_filter_content_list_item, container, false);

        TextView title = (TextView) v.findViewById(R.id.listitem_title);
        title.setText(entry.getTitle());
        title.setTag(entry);
        title.setTag(R.id.view_position, entryIndex);
        // A selected entry is marked by selecting the title and revealing the stick view, which
        // otherwise keeps its layout visibility.
        if (entry.isSelected()) {
            title.setSelected(true);
            View stick = v.findViewById(R.id.listitem_stick);
            stick.setVisibility(View.VISIBLE);

        }
        // The listener sits on the title rather than the row, so onClick receives the view that
        // holds the entry tag.
        title.setOnClickListener(this);
        FontUtil.setCustomFont(inflater.getContext(), title);

        return v;
    }

    private void populateSearch() {
        mSearch.setHint(mFilterBlock.getSearchDecorator().getSearchPlaceHolder());
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tracks the first character typed. The length check and the flag together keep
                // later edits from sending the event again.
                if(s.length() == 1 && isFirstSearchBox == true){
                    // track event
                    ConfigurationService.trackClickEvent(
                            ClickTracking.getClickTracking()
                                    .setType("Text")
                                    .setCategory("Entered")
                                    .setDetail(ClickTracking.getTrackingSearchBox(mFilterBlock.getType()))
                                    .setArea("Filter"+blockIndex)
                                    .setSubArea("Searchbox")
                                    .setCurrentView("Filter")
                                    .setTime(System.currentTimeMillis()));
                    isFirstSearchBox = false;
                }
                // Suggestions are requested only once the text reaches the threshold. With a
                // threshold of 2, "a" sends nothing and "ab" sends a request.
                if(s.length()>=mSearch.getThreshold()) {
                    mCallBack.onRequiredSuggestions(String.valueOf(s), mFilterBlock);
                }
            }
        });

        mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter can hold any VmObject, and only Suggestion items are acted on.
                Object suggestion = parent.getItemAtPosition(position);
                Activity activity = getActivity();

                if (suggestion instanceof Suggestion && activity != null) {
                    FilterEntry filterEntry = DomainConverter.asFilterEntry((Suggestion) suggestion);
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden from whichever view has focus, if any, before the
                    // selection is reported.
                    View v = activity.getCurrentFocus();
                    if (v != null) {
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // position + 1 keeps the same 1-based numbering that the list rows use.
                    mCallBack.onFilterEntrySelected(mFilterBlock, filterEntry, blockIndex, position+1);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setSuggestions(List<VmObject> suggestions) {
        if (mSearch != null) {
            VmObjectAdapter adapter = (VmObjectAdapter) mSearch.getAdapter();
            if(adapter != null) {
                adapter.clear();
                adapter.addAll(suggestions);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Entry titles are identified by their FilterEntry tag, the toggle rows by their ids, and
        // anything else goes to the base class.
        if (obj != null && obj instanceof FilterEntry) {
            FilterEntry entry = (FilterEntry) obj;
            // This tag is always set together with the entry tag in inflateFilterEntryView.
            int entryIndex = (Integer) v.getTag(R.id.view_position);
            super.handleFilterEntryClicked(mFilterBlock, entry, blockIndex, entryIndex);
        } else if (v.getId() == R.id.listitem_more) {
            mIsExpanded = true;
            // The inflater comes from the clicked view's context because the one given to
            // onCreateView is not stored. The returned subtitle is ignored here.
            populateData(LayoutInflater.from(v.getContext()));

            // tracking
            ConfigurationService.trackClickEvent(
                    ClickTracking.getClickTracking()
                            .setArea("Filter")
                            .setCategory("Selected" + blockIndex)
                            .setDetail(LabelUtils.getEventDetailForMoreOptions(mFilterBlock.getType()))
                            .setType("Click")
                            .setCurrentView("Filter")
                            .setTime(System.currentTimeMillis()));

        } else if (v.getId() == R.id.listitem_less) {
            mIsExpanded = false;
            populateData(LayoutInflater.from(v.getContext()));
        } else {
            // Clicks that are neither entries nor toggle rows are passed to the base fragment.
            super.onClick(v);
        }
    }
}
