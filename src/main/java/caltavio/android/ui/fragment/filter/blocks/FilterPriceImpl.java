/*
 * Shows a price filter block: two editable minimum and maximum fields with a currency label, shown
 * only when the block's price range spans more than one unit, and below them a checkbox list of
 * the block's preset values. initializeOnCreate must run before onCreateView, because it sets
 * hasPriceRange and the bounds and current values that the view reads. Typed prices are committed
 * through parseNumber, which clamps them and clears focus, either when a field loses focus or on
 * an editor action. Only the editor action reports a new PriceRange through mCallBack. Checkbox
 * toggles are compared against the selection recorded while the list was built and reported as
 * entry selected or removed.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.FormatNumberUtils;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;

/**
 * Handles its own fields' focus and editor actions and its checkboxes' changes; clicks other than
 * the remove icon go to the base class.
 */
public class FilterPriceImpl extends FilterBaseBlockFragment implements View.OnFocusChangeListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {

	private FilterBlock mFilterBlock;
	/**
	 * Outer bounds of the range as supplied by the block; they never change after
	 * initializeOnCreate.
	 */
	private int mInitialMinValue;
	private int mInitialMaxValue;
	/**
	 * Currently chosen from/to values; they stay 0 when the block has no usable price range.
	 */
	private int mCurrentMinValue;
	private int mCurrentMaxValue;
	/**
	 * Checked state of each value at the time the list was built, indexed by the checkbox tag;
	 * null when the block has no values.
	 */
	private boolean[] mSelectedCheckBox;
	private int blockIndex;
	private boolean hasPriceRange;

	@Override
	protected void initializeOnCreate(Bundle args_) {
		mFilterBlock = (FilterBlock) args_.get(EXTRA_CONTENT);
		blockIndex = args_.getInt(EXTRA_BLOCK_INDEX);

		PriceRange _priceRange = mFilterBlock.getPriceRange();
		// Requires a range whose span exceeds one, e.g. minimum 10 and maximum 11 gives false, 10
		// and 12 gives true; otherwise the price fields are hidden and no listeners are attached
		// to them.
		hasPriceRange = _priceRange != null && _priceRange.getMaxToValue() != _priceRange.getMinFromValue() && _priceRange.getMaxToValue() - _priceRange.getMinFromValue() > 1 ? true : false;

		if (hasPriceRange) {
			mInitialMinValue = _priceRange.getMinFromValue();
			mInitialMaxValue = _priceRange.getMaxToValue();
			mCurrentMinValue = _priceRange.getFrom();
			mCurrentMaxValue = _priceRange.getTo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater_, ViewGroup container_, Bundle savedInstanceState_) {
		final View _view = inflater_.inflate(R.layout.filter_content_price, container_, false);

		EditText _range_min = (EditText) _view.findViewById(R.id.filter_seekbar_initial);
		EditText _range_max = (EditText) _view.findViewById(R.id.filter_seekbar_final);
		TextView _currency = (TextView) _view.findViewById(R.id.filter_seekbar_currencty_symbol);
		TextView _priceFrom = (TextView) _view.findViewById(R.id.price_from);
		TextView _priceTo = (TextView) _view.findViewById(R.id.price_to);

		if (hasPriceRange) {
			// The fields start with the formatted value; onFocusChange swaps in the raw digits
			// while a field is being edited.
			_range_min.setText(FormatNumberUtils.formatNumber(mCurrentMinValue));
			_range_max.setText(FormatNumberUtils.formatNumber(mCurrentMaxValue));
			_currency.setText(mFilterBlock.getPriceRange().getCurrency());

			_range_min.setOnFocusChangeListener(this);
			_range_min.setOnEditorActionListener(this);

			_range_max.setOnFocusChangeListener(this);
			_range_max.setOnEditorActionListener(this);

			final Context context = inflater_.getContext();
			FontUtil.setCustomFont(context, _range_min);
			FontUtil.setCustomFont(context, _range_max);
			FontUtil.setCustomFont(context, _currency);
		} else {
			// The root, with the checkbox list and the section header inside it, is hidden only
			// when the block has no values to list either.
			if (ArrayUtils.size(mFilterBlock.getValues()) == 0) {
				_view.setVisibility(View.GONE);
			}
			_range_min.setVisibility(View.GONE);
			_range_max.setVisibility(View.GONE);
			_currency.setVisibility(View.GONE);
			_priceFrom.setVisibility(View.GONE);
			_priceTo.setVisibility(View.GONE);
		}

		LinearLayout _checkBoxLayout = (LinearLayout) _view.findViewById(R.id.filter_checkboxlayout);
		// Builds the checkboxes and returns the entries already selected, which feed the subtitle
		// below.
		final List<FilterEntry> _selectedEntries = populateFilterEntries(inflater_, _checkBoxLayout);

		final StringBuilderPooled _subTitleBuilder = StringBuilderPooled.obtein();

		// The subtitle starts with the range title when a range is set, then appends each selected
		// entry joined by SUBTITLE_SEPARATOR, e.g. a title plus entries A and B gives title, A, B
		// with separators between.
		if (PriceRange.isSet(mFilterBlock.getPriceRange())) {
			_subTitleBuilder.append(mFilterBlock.getPriceRange().getTitle());
		}

		for (FilterEntry entry : _selectedEntries) {
			if (_subTitleBuilder.length() == 0) {
				_subTitleBuilder.append(StringUtils.trim(entry.getTitle()));
			} else {
				_subTitleBuilder.append(SUBTITLE_SEPARATOR).append(StringUtils.trim(entry.getTitle()));
			}
		}

		// The pooled builder is not touched after this call.
		final String _subTitle = _subTitleBuilder.toStringAndRelease();
		fetchSectionHeader(_view, mFilterBlock.getTitle(), _subTitle, mFilterBlock.isExpandedByDefault(), blockIndex);

		ImageView _remove = (ImageView) _view.findViewById(R.id.filter_content_removeicon);

		// The remove icon appears only when the subtitle shows something to clear, that is a set
		// range or a selected entry.
		if (StringUtils.isNotEmptyOrNull(_subTitle)) {
			_remove.setVisibility(View.VISIBLE);
			_remove.setOnClickListener(this);
		} else {
			_remove.setVisibility(View.GONE);
		}

		FontUtil.setCustomFont(inflater_.getContext(), _view);

		return _view;
	}

	private List<FilterEntry> populateFilterEntries(LayoutInflater inflater_, LinearLayout parent_) {
		parent_.removeAllViews();

		final int _size = ArrayUtils.size(mFilterBlock.getValues());
		final List<FilterEntry> _selectedEntries = new ArrayList<FilterEntry>();

		if (_size > 0) {
			// Snapshot array sized to the values, so every tag index used in onCheckedChanged is
			// in bounds.
			mSelectedCheckBox = new boolean[_size];

			for (int i = 0; i < _size; i++) {
				final View _view = inflater_.inflate(R.layout.filter_content_price_checkbox_item, parent_, false);
				final CheckBox checkBox = (CheckBox) _view.findViewById(R.id.filter_checkbox);
				checkBox.setText(mFilterBlock.getValues()[i].getTitle());

				if (mFilterBlock.getValues()[i].isSelected()) {
					mSelectedCheckBox[i] = true;
					_selectedEntries.add(mFilterBlock.getValues()[i]);
					checkBox.setChecked(true);
				} else {
					mSelectedCheckBox[i] = false;
					checkBox.setChecked(false);
				}

				// The index tag lets onCheckedChanged find both the entry and its recorded state.
				checkBox.setTag(Integer.valueOf(i));
				// The listener is attached on a later message-loop pass, after the setChecked
				// calls above, so checks made before then do not reach onCheckedChanged.
				checkBox.post(new Runnable() {

					@Override
					public void run() {
						checkBox.setOnCheckedChangeListener(FilterPriceImpl.this);
					}
				});

				parent_.addView(_view);
			}
		}

		return _selectedEntries;
	}

	@Override
	public void onClick(View view_) {
		if (view_.getId() == R.id.filter_content_removeicon) {
			// Clears the whole price filter through the callback; the block itself is passed back.
			mCallBack.onFilterPriceRemoved(mFilterBlock);
		} else {
			super.onClick(view_);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final Integer _position = (Integer) buttonView.getTag();

		// The recorded state is not updated here, so each change is judged against the state at
		// build time; positions are passed one-based.
		final boolean _originalValue = mSelectedCheckBox[_position];

		if (_originalValue != isChecked) {// something happened with the checkbox
			if (isChecked) {
				mCallBack.onFilterEntrySelected(mFilterBlock, mFilterBlock.getValues()[_position], blockIndex, _position + 1);
			} else {
				mCallBack.onFilterEntryRemoved(mFilterBlock, mFilterBlock.getValues()[_position], blockIndex, _position + 1);
			}
		}
	}

	@Override
	public void onFocusChange(View view_, boolean hasFocus_) {
		int _id = view_.getId();

		if (_id == R.id.filter_seekbar_initial) {
			// Gaining focus shows the plain integer for editing; losing focus parses and clamps
			// the typed text.
			if (hasFocus_) {
				((TextView) view_).setText(String.valueOf(mCurrentMinValue));
				ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text").setCategory("Entered").setDetail("Price Textbox").setArea("Filter" + blockIndex)
						.setSubArea("Left Price Textbox").setCurrentView("Filter").setTime(System.currentTimeMillis()));
			} else {
				// Minimum is clamped to [initial minimum, current maximum], e.g. with bounds 0 and
				// 500, typing 700 stores 500.
				mCurrentMinValue = parseNumber((TextView) view_, mCurrentMinValue, mInitialMinValue, mCurrentMaxValue);
			}
		} else if (_id == R.id.filter_seekbar_final) {
			if (hasFocus_) {
				((TextView) view_).setText(String.valueOf(mCurrentMaxValue));
				ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text").setCategory("Entered").setDetail("Price Textbox").setArea("Filter" + blockIndex)
						.setSubArea("Right Price Textbox").setCurrentView("Filter").setTime(System.currentTimeMillis()));
			} else {
				// Maximum is clamped to [current minimum, initial maximum] so the two values
				// cannot cross.
				mCurrentMaxValue = parseNumber((TextView) view_, mCurrentMaxValue, mCurrentMinValue, mInitialMaxValue);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView textView_, int actionId_, KeyEvent event_) {
		boolean _handled = false;

		// The test reads as (event present and Enter key) or IME_NULL or IME_ACTION_DONE.
		if (event_ != null && event_.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId_ == EditorInfo.IME_NULL || actionId_ == EditorInfo.IME_ACTION_DONE) {
			int _id = textView_.getId();

			if (_id == R.id.filter_seekbar_initial) {
				// parseNumber clears focus, which fires onFocusChange and parses the field's text
				// once more.
				mCurrentMinValue = parseNumber(textView_, mCurrentMinValue, mInitialMinValue, mCurrentMaxValue);
				ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text").setCategory("Submitted").setDetail("Price Textbox").setArea("Filter" + blockIndex)
						.setSubArea("Left Price Textbox").setCurrentView("Filter").setTime(System.currentTimeMillis()));
			} else if (_id == R.id.filter_seekbar_final) {
				mCurrentMaxValue = parseNumber(textView_, mCurrentMaxValue, mCurrentMinValue, mInitialMaxValue);
				ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text").setCategory("Submitted").setDetail("Price Textbox").setArea("Filter" + blockIndex)
						.setSubArea("Right Price Textbox").setCurrentView("Filter").setTime(System.currentTimeMillis()));
			}

			// A fresh range carries both chosen values and the original bounds, so the callback
			// always receives the full state even when one field was edited.
			PriceRange _priceRange = new PriceRange();
			_priceRange.setFrom(mCurrentMinValue);
			_priceRange.setTo(mCurrentMaxValue);
			_priceRange.setMinFromValue(mInitialMinValue);
			_priceRange.setMaxToValue(mInitialMaxValue);

			mCallBack.onFilterPriceApplied(_priceRange);

			_handled = true;
		}

		return _handled;
	}

	/**
	 * Removes all whitespace, parses with FormatNumberUtils and rounds, e.g. 99.5 becomes 100;
	 * unparsable text keeps currentValue_. The result is clamped, written back formatted, the
	 * keyboard is hidden when an activity is attached, and focus is cleared.
	 */
	private int parseNumber(TextView view_, int currentValue_, int minValueAllowed_, int maxValueAllowed_) {
		int _value;

		try {
			final String _txt = view_.getText().toString().trim().replaceAll("\\s", "");
			final float _tempValue = FormatNumberUtils.parseNumber(_txt);
			_value = Math.round(_tempValue);
		} catch (ParseException e) {
			_value = currentValue_;
		}

		// The upper bound is checked first, so if the bounds cross, e.g. allowed 50 to 40 with
		// value 45, the result is 40.
		if (_value > maxValueAllowed_) {
			_value = maxValueAllowed_;
		} else if (_value < minValueAllowed_) {
			_value = minValueAllowed_;
		}

		view_.setText(FormatNumberUtils.formatNumber(_value));

		Activity _activity = getActivity();
		if (_activity != null) {
			InputMethodManager _imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			_imm.hideSoftInputFromWindow(view_.getWindowToken(), 0);
		}

		view_.clearFocus();

		return _value;
	}
}
