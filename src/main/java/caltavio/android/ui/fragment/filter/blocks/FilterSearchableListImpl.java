/*
 * Shows a filter block as a list of tappable entries, with an autocomplete search box above it
 * when the block is searchable. populateData rebuilds the list from mFilterBlock. When collapsed
 * it shows the first six entries followed by a more row. When expanded it shows all entries, plus
 * a less row if there are more than six. It returns a subtitle naming every selected entry. Typing
 * asks the host for suggestions through mCallBack, and the host later pushes them into the search
 * adapter with setSuggestions. Clicks are sent to the entry handler, the block-removal callback or
 * the more/less toggle, which flips mIsExpanded and rebuilds the list.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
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
import caltavio.android.util.StringUtils;

public class FilterSearchableListImpl extends FilterBaseBlockFragment implements View.OnClickListener {

	private FilterBlock mFilterBlock;
	private LinearLayout mListLinearLayout;
	private AutoCompleteTextView mSearch;
	/**
	 * Starts collapsed on each creation; the more and less rows flip it.
	 */
	private boolean mIsExpanded;
	private int blockIndex;
	/**
	 * Lets afterTextChanged send at most one tracking event between list rebuilds.
	 */
	private boolean isFirstSearchBox = true;
	/**
	 * Header holding the search box and its titles; hidden for non-searchable blocks.
	 */
	private View mSearchLayout;

	@Override
	protected void initializeOnCreate(Bundle args_) {
		mFilterBlock = (FilterBlock) args_.get(EXTRA_CONTENT);
		blockIndex = args_.getInt(EXTRA_BLOCK_INDEX);
		mIsExpanded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater_, ViewGroup container_, Bundle savedInstanceState_) {
		final View view = inflater_.inflate(R.layout.filter_content_list, container_, false);
		mListLinearLayout = (LinearLayout) view.findViewById(R.id.filter_list);
		mSearchLayout = view.findViewById(R.id.filter_list_header);

		if (mFilterBlock.isSearchable()) {

			// mSearch stays null for non-searchable blocks, which populateData and setSuggestions
			// check.
			mSearch = (AutoCompleteTextView) view.findViewById(R.id.filter_list_header_search);

			TextView searchTitle = (TextView) view.findViewById(R.id.filter_list_header_searchtitle);
			searchTitle.setText(mFilterBlock.getSearchDecorator().getSearchTitle());

			TextView listTitle = (TextView) view.findViewById(R.id.filter_list_header_listtitle);

			listTitle.setText(mFilterBlock.getSearchDecorator().getListTitle());

			final Context context = inflater_.getContext();
			FontUtil.setCustomFont(context, mSearch);
			FontUtil.setCustomFont(context, searchTitle);
			FontUtil.setCustomFont(context, listTitle);

			// Runs before populateData so that mSearch is assigned when populateData installs its
			// adapter.
			populateSearch();
		} else {
			mSearchLayout.setVisibility(View.GONE);
		}

		final String _subTitle = populateData(inflater_);

		fetchSectionHeader(view, mFilterBlock.getTitle(), _subTitle, mFilterBlock.isExpandedByDefault(), blockIndex);

		ImageView _remove = (ImageView) view.findViewById(R.id.filter_content_removeicon);
		// The remove icon needs a selection to clear, and it is withheld for filter-style blocks
		// and for blocks that prevent deselection.
		if (StringUtils.isNotEmptyOrNull(_subTitle) && !mFilterBlock.isFilterStyle() && !mFilterBlock.preventDeselection()) {
			_remove.setVisibility(View.VISIBLE);
			_remove.setOnClickListener(this);
		} else {
			_remove.setVisibility(View.GONE);
		}

		return view;
	}

	private String populateData(LayoutInflater inflater_) {
		mListLinearLayout.removeAllViews();

		String _subtitle = null;

		// Reset on every rebuild, so the next first typed character is tracked again.
		isFirstSearchBox = true;

		if (mFilterBlock != null) {
			if (mSearch != null) {
				// Each rebuild installs a new empty adapter, which drops any earlier suggestions.
				VmObjectAdapter _suggestionsAdapter = new VmObjectAdapter(inflater_.getContext(), R.layout.filter_content_search_suggestion, R.id.filter_search_suggestion_title, new ArrayList<VmObject>());
				mSearch.setAdapter(_suggestionsAdapter);
			}

			if (mFilterBlock.getValues() != null) {

				final int _viewLenght = mFilterBlock.getValues().length;
				int visibleViewLength;

				if (mIsExpanded) {
					visibleViewLength = _viewLenght;
				} else {
					// Collapsed lists show at most six rows, e.g. ten values give six rows with
					// five separators between them.
					visibleViewLength = Math.min(_viewLenght, 6);
				}

				final StringBuilderPooled _subTitleBuilder = StringBuilderPooled.obtein();

				FilterEntry entry;
				// The loop covers all entries, not only visible ones, so selected entries beyond
				// the sixth still reach the subtitle.
				for (int i = 0; i < _viewLenght; i++) {
					entry = mFilterBlock.getValues()[i];
					if (i < visibleViewLength) {
						mListLinearLayout.addView(inflateFilterEntryView(inflater_, mListLinearLayout, entry, i + 1));
						// Separators go only between visible rows, never after the last.
						if (i != visibleViewLength - 1) {
							final View _separator = inflater_.inflate(R.layout.separator, mListLinearLayout, false);
							mListLinearLayout.addView(_separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);
						}
					}

					if (entry.isSelected()) {
						if (_subTitleBuilder.length() == 0) {
							_subTitleBuilder.append(entry.getTitle());
						} else {
							_subTitleBuilder.append(SUBTITLE_SEPARATOR).append(entry.getTitle());
						}
					}
				}

				_subtitle = _subTitleBuilder.toStringAndRelease();

				// The more row is wrapped in separators and appears only when rows were cut, e.g.
				// exactly six values add nothing.
				if (!mIsExpanded && visibleViewLength < _viewLenght) {
					final View _separator = inflater_.inflate(R.layout.separator, mListLinearLayout, false);
					mListLinearLayout.addView(_separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);

					final TextView _more = (TextView) inflater_.inflate(R.layout.filter_content_list_item_more, mListLinearLayout, false);
					_more.setOnClickListener(this);

					final Context context = inflater_.getContext();
					FontUtil.setCustomFont(context, _more);

					mListLinearLayout.addView(_more);

					final View _separator2 = inflater_.inflate(R.layout.separator, mListLinearLayout, false);
					mListLinearLayout.addView(_separator2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				} else if (mIsExpanded && _viewLenght > 6) {
					final View _separator = inflater_.inflate(R.layout.separator, mListLinearLayout, false);
					mListLinearLayout.addView(_separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);

					final TextView _less = (TextView) inflater_.inflate(R.layout.filter_content_list_item_less, mListLinearLayout, false);
					_less.setOnClickListener(this);

					mListLinearLayout.addView(_less);

					final View _separator2 = inflater_.inflate(R.layout.separator, mListLinearLayout, false);
					mListLinearLayout.addView(_separator2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				}
			}
		}

		return _subtitle;
	}

	/**
	 * The title view carries the entry as its tag and the one-based position under view_position;
	 * onClick reads both.
	 */
	private View inflateFilterEntryView(LayoutInflater inflater_, ViewGroup container_, FilterEntry entry_, int position_) {
		View view = inflater_.inflate(R.layout.filter_content_list_item, container_, false);

		TextView _title = (TextView) view.findViewById(R.id.listitem_title);
		_title.setText(entry_.getTitle());
		_title.setTextColor(mColorStateListForText);
		_title.setTag(entry_);
		_title.setTag(R.id.view_position, position_);

		// A selected entry gets the selected state on its title and shows its marker view.
		if (entry_.isSelected()) {
			_title.setSelected(true);
			View _stick = view.findViewById(R.id.listitem_stick);
			_stick.setVisibility(View.VISIBLE);
		}

		_title.setOnClickListener(this);

		final Context context = inflater_.getContext();
		FontUtil.setCustomFont(context, _title);

		return view;
	}

	private void populateSearch() {
		mSearch.setHint(mFilterBlock.getSearchDecorator().getSearchPlaceHolder());
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s_, int start_, int before_, int count_) {

			}

			@Override
			public void beforeTextChanged(CharSequence s_, int start_, int count_, int after_) {

			}

			@Override
			public void afterTextChanged(Editable s_) {

				// Tracked only when the text becomes exactly one character and no event was sent
				// since the last rebuild.
				if (s_.length() == 1 && isFirstSearchBox) {

					ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text").setCategory("Entered")
							.setDetail(ClickTracking.getTrackingSearchBox(mFilterBlock.getType())).setArea("Filter" + blockIndex).setSubArea("Searchbox").setCurrentView("Filter")
							.setTime(System.currentTimeMillis()));
					isFirstSearchBox = false;
				}

				// Suggestions are requested once the text reaches the view's completion threshold.
				if (s_.length() >= mSearch.getThreshold()) {
					mCallBack.onRequiredSuggestions(String.valueOf(s_), mFilterBlock);
				}
			}
		});

		mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object itemAtPosition = parent.getItemAtPosition(position);
				Activity activity = getActivity();

				// Items that are not suggestions, or clicks while detached, are ignored; otherwise
				// the suggestion becomes an entry, the keyboard is hidden and the position is
				// passed one-based.
				if (itemAtPosition instanceof Suggestion && activity != null) {
					Suggestion suggestion = (Suggestion) itemAtPosition;
					FilterEntry filterEntry = DomainConverter.asFilterEntry(suggestion);
					InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

					View v = activity.getCurrentFocus();
					if (v != null) {
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mCallBack.onFilterEntrySelected(mFilterBlock, filterEntry, blockIndex, position + 1);
				}
			}
		});

	}

	@TargetApi(11)
	public void setSuggestions(List<VmObject> suggestions_) {
		if (mSearch != null) {
			VmObjectAdapter adapter = (VmObjectAdapter) mSearch.getAdapter();
			if (adapter != null) {
				adapter.clear();
				adapter.addAll(suggestions_);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view_) {

		Object _tag = view_.getTag();
		// Entry titles are recognised by their tag before any id check, since they carry a
		// FilterEntry.
		if (_tag instanceof FilterEntry) {
			int _position = (Integer) view_.getTag(R.id.view_position);
			this.handleFilterEntryClicked(mFilterBlock, (FilterEntry) _tag, blockIndex, _position);
		} else if (view_.getId() == R.id.filter_content_removeicon) {
			mCallBack.onFilterBlockRemoved(mFilterBlock, blockIndex);
		} else if (view_.getId() == R.id.listitem_title_more) {
			mIsExpanded = true;
			// Rebuilds in place; the returned subtitle is discarded, so the header keeps the one
			// set in onCreateView.
			populateData(LayoutInflater.from(view_.getContext()));

			ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Selected")
					.setDetail(LabelUtils.getEventDetailForMoreOptions(mFilterBlock.getType())).setArea("Filter" + blockIndex).setCurrentView("Filter")
					.setTime(System.currentTimeMillis()));

		} else if (view_.getId() == R.id.listitem_title_less) {
			// Collapsing rebuilds the list without a tracking event.
			mIsExpanded = false;
			populateData(LayoutInflater.from(view_.getContext()));
		} else {
			super.onClick(view_);
		}
	}
}
