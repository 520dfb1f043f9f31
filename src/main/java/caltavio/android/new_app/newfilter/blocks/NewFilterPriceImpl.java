/*
 * Shows a price filter block as two editable bounds with currency labels and an apply button,
 * followed by a checkbox list of the block's fixed entries. initializeOnCreate decides whether the
 * block's price range is usable, then stores its outer limits and current bounds; onCreateView
 * either wires the inputs or hides them. Typed text goes through parseNumber, which clamps the
 * minimum into [outer min, current max] and the maximum into [current min, outer max], reformats
 * the field and closes the keyboard. The apply button and editor actions send a new PriceRange to
 * mCallBack, focus loss only updates the stored bound, and checkbox toggles go to the entry
 * selected or removed callbacks.
 */
package caltavio.android.new_app.newfilter.blocks;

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
 * Filter implementation for blocks which sees its values presented in a list with checkboxes
 */
public class NewFilterPriceImpl extends NewFilterBaseBlockFragment implements View.OnFocusChangeListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {
    private FilterBlock mFilterBlock;

    private EditText minPriceText;
    private EditText maxPriceTxt;

    /**
     * Outer limits taken from the block's range; they are the clamp bounds and are copied into
     * every PriceRange sent out.
     */
    private int mInitialMinValue;
    private int mInitialMaxValue;
    /**
     * User-chosen bounds, replaced with each parseNumber result; each one bounds the other during
     * clamping.
     */
    private int mCurrentMinValue;
    private int mCurrentMaxValue;
    /**
     * Selected state of each entry when the checkbox list was built, at the same index as the
     * block's values; onCheckedChanged compares against it.
     */
    private boolean[] mSelectedCheckBox;
    private int blockIndex;

    private boolean hasPriceRange;

    @Override
    protected void initializeOnCreate(Bundle args) {
        mFilterBlock = (FilterBlock)args.get(EXTRA_CONTENT);
        blockIndex = args.getInt(EXTRA_BLOCK_INDEX);

        PriceRange priceRange = mFilterBlock.getPriceRange();

        // The range is used only when it exists and its limits differ by more than 1: limits 10
        // and 11 give false, 10 and 12 give true.
        hasPriceRange =
                priceRange != null
                        &&
                        priceRange.getMaxToValue() != priceRange.getMinFromValue()
                        &&
                        (priceRange.getMaxToValue() - priceRange.getMinFromValue()) > 1;

        // When false, the four bounds stay at 0 and onCreateView attaches no listener to the
        // inputs or the apply button.
        if (hasPriceRange) {
            mInitialMinValue = priceRange.getMinFromValue();
            mInitialMaxValue = priceRange.getMaxToValue();
            mCurrentMinValue = priceRange.getFrom();
            mCurrentMaxValue = priceRange.getTo();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_filter_content_price, container, false);

        minPriceText = (EditText) v.findViewById(R.id.filter_seekbar_initial);
        maxPriceTxt = (EditText) v.findViewById(R.id.filter_seekbar_final);
        TextView currencyTxt = (TextView) v.findViewById(R.id.filter_seekbar_currencty_symbol);
        TextView currencyTxtSecond = (TextView) v.findViewById(R.id.filter_seekbar_currencty_symbol_1);
        TextView priceToTxt = (TextView) v.findViewById(R.id.price_to);

        TextView applyFilter = (TextView) v.findViewById(R.id.apply_price_filter);

        if (hasPriceRange) {
            // The fields show formatted values; onFocusChange swaps in the plain integer while a
            // field is being edited.
            minPriceText.setText(FormatNumberUtils.formatNumber(mCurrentMinValue));
            maxPriceTxt.setText(FormatNumberUtils.formatNumber(mCurrentMaxValue));

            currencyTxt.setText(mFilterBlock.getPriceRange().getCurrency());
            currencyTxtSecond.setText(mFilterBlock.getPriceRange().getCurrency());

            minPriceText.setOnFocusChangeListener(this);
            minPriceText.setOnEditorActionListener(this);
            maxPriceTxt.setOnFocusChangeListener(this);
            maxPriceTxt.setOnEditorActionListener(this);
            // The apply button is routed to onClick in this class.
            applyFilter.setOnClickListener(this);

            Context ctx = inflater.getContext();
            FontUtil.setCustomFont(ctx, minPriceText);
            FontUtil.setCustomFont(ctx, maxPriceTxt);
            FontUtil.setCustomFont(ctx, currencyTxt);
        } else {
            // Without a usable range the price inputs are hidden; the whole block view is hidden
            // only when it has no values to list either.
            if (ArrayUtils.size(mFilterBlock.getValues()) == 0) {
                v.setVisibility(View.GONE);
            }
            minPriceText.setVisibility(View.GONE);
            maxPriceTxt.setVisibility(View.GONE);
            currencyTxt.setVisibility(View.GONE);
            currencyTxtSecond.setVisibility(View.GONE);
            priceToTxt.setVisibility(View.GONE);
            applyFilter.setVisibility(View.GONE);
        }

        LinearLayout checkBoxLayout = (LinearLayout) v.findViewById(R.id.filter_checkboxlayout);

        // The checkbox list is built in both branches, so fixed entries are listed even without a
        // usable range.
        List<FilterEntry> selectedEntries = populateFilterEntries(inflater, checkBoxLayout);

        StringBuilderPooled subTitleBuilder = StringBuilderPooled.obtein();

        // The range title comes first and selected entry titles follow after the separator: range
        // title R with selected entry A gives R + SUBTITLE_SEPARATOR + A.
        if (PriceRange.isSet(mFilterBlock.getPriceRange())) {
            subTitleBuilder.append(mFilterBlock.getPriceRange().getTitle());
        }

        for (FilterEntry entry : selectedEntries) {
            if (subTitleBuilder.length() == 0) {
                // Entry titles are trimmed here, though the checkboxes show them untrimmed.
                subTitleBuilder.append(StringUtils.trim(entry.getTitle()));
            } else {
                subTitleBuilder.append(SUBTITLE_SEPARATOR).append(StringUtils.trim(entry.getTitle()));
            }
        }

        String subTitle = subTitleBuilder.toStringAndRelease();

        fetchSectionHeader(v, mFilterBlock.getTitle(), subTitle, mFilterBlock.isExpandedByDefault(), blockIndex);

        return v;
    }

    private List<FilterEntry> populateFilterEntries(LayoutInflater inflater, LinearLayout parent) {
        parent.removeAllViews(); //remove ALL current views from parent;
        // The count sizes both the loop and the selection array; when it is zero the array is not
        // reallocated.
        int numBlocks = ArrayUtils.size(mFilterBlock.getValues());
        List<FilterEntry> selectedEntries = new ArrayList<>();

        if (numBlocks > 0) {
            // Reallocated on every build, so the stored states always match the checkboxes now on
            // screen.
            mSelectedCheckBox = new boolean[numBlocks];

            for (int i = 0; i < numBlocks; i++) {
                final int currentIndex = i;

                final View v = inflater.inflate(R.layout.new_filter_content_price_checkbox_item, parent, false);
                final CheckBox checkBox = (CheckBox) v.findViewById(R.id.filter_checkbox);
                checkBox.setText(mFilterBlock.getValues()[currentIndex].getTitle());

                if (mFilterBlock.getValues()[currentIndex].isSelected()) {
                    mSelectedCheckBox[currentIndex] = true;
                    selectedEntries.add(mFilterBlock.getValues()[currentIndex]);
                    checkBox.setChecked(true);
                } else {
                    mSelectedCheckBox[currentIndex] = false;
                    checkBox.setChecked(false);
                }

                // The index tag lets onCheckedChanged find the entry and its stored state.
                checkBox.setTag(currentIndex);
                // attach the listener only after the initial checked state has been applied
                checkBox.post(new Runnable() {
                    @Override
                    public void run() {
                        checkBox.setOnCheckedChangeListener(NewFilterPriceImpl.this);
                    }
                });


                parent.addView(v);
            }

        }

        return selectedEntries;
    }

    @Override
    public void onClick(final View v) {

        if (v.getId() == R.id.apply_price_filter) {
            // The minimum is parsed first and clamped to [outer min, current max], and the maximum
            // parse below uses the new minimum. With limits 0..1000, current 100..500 and fields
            // reading 600 and 50, the minimum becomes 500 and the maximum is raised to 500, giving
            // 500..500.
            mCurrentMinValue = parseNumber(minPriceText, mCurrentMinValue, mInitialMinValue, mCurrentMaxValue);

            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Text")
                            .setCategory("Submitted")
                            .setDetail("Price Textbox")
                            .setArea("Filter" + blockIndex)
                            .setSubArea("Left Price Textbox")
                            .setCurrentView("Filter")
                            .setTime(System.currentTimeMillis())
            );

            mCurrentMaxValue = parseNumber(maxPriceTxt, mCurrentMaxValue, mCurrentMinValue, mInitialMaxValue);

            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Text")
                            .setCategory("Submitted")
                            .setDetail("Price Textbox")
                            .setArea("Filter" + blockIndex)
                            .setSubArea("Right Price Textbox")
                            .setCurrentView("Filter")
                            .setTime(System.currentTimeMillis())
            );

            // The sent range carries the chosen bounds together with the unchanged outer limits.
            PriceRange priceRange = new PriceRange();
            priceRange.setFrom(mCurrentMinValue);
            priceRange.setTo(mCurrentMaxValue);
            priceRange.setMinFromValue(mInitialMinValue);
            priceRange.setMaxToValue(mInitialMaxValue);

            mCallBack.onFilterPriceApplied(priceRange);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The tag was set in populateFilterEntries; it indexes both the values array and
        // mSelectedCheckBox.
        Integer position = (Integer) buttonView.getTag();

        boolean originalValue = mSelectedCheckBox[position];

        // A callback fires only when the new state differs from the state the entry had when the
        // list was built. Checking an entry that started unselected sends onFilterEntrySelected,
        // and unchecking it again sends nothing until the list is rebuilt.
        if (originalValue != isChecked) {
            if (isChecked) {
                // The index is sent 1-based, so the first checkbox is reported as 1.
                mCallBack.onFilterEntrySelected(mFilterBlock, mFilterBlock.getValues()[position], blockIndex, (position+1));
            } else {
                mCallBack.onFilterEntryRemoved(mFilterBlock, mFilterBlock.getValues()[position], blockIndex, (position+1));
            }
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        int id = v.getId();

        if (id == R.id.filter_seekbar_initial) {
            if (hasFocus) {
                TextView textView = (TextView)v;
                // On focus, the formatted text is replaced with the plain integer from
                // String.valueOf so the user edits raw digits.
                textView.setText(String.valueOf(mCurrentMinValue));
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Text")
                                .setCategory("Entered")
                                .setDetail("Price Textbox")
                                .setArea("Filter" + blockIndex)
                                .setSubArea("Left Price Textbox")
                                .setCurrentView("Filter")
                                .setTime(System.currentTimeMillis())
                );
            } else {
                // Losing focus only stores the clamped minimum; unlike apply or an editor action,
                // no PriceRange is sent.
                mCurrentMinValue = parseNumber((TextView)v, mCurrentMinValue, mInitialMinValue, mCurrentMaxValue);
            }
        } else if (id == R.id.filter_seekbar_final) {
            if (hasFocus) {
                TextView textView = (TextView)v;
                textView.setText(String.valueOf(mCurrentMaxValue));

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Text")
                                .setCategory("Entered")
                                .setDetail("Price Textbox")
                                .setArea("Filter" + blockIndex)
                                .setSubArea("Right Price Textbox")
                                .setCurrentView("Filter")
                                .setTime(System.currentTimeMillis())
                );
            } else {
                // The maximum is clamped between the current minimum and the outer maximum.
                mCurrentMaxValue = parseNumber((TextView)v, mCurrentMaxValue, mCurrentMinValue, mInitialMaxValue);
            }
        }
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        boolean handled = false;

        // Only an Enter key event, IME_NULL or IME_ACTION_DONE are handled; other actions return
        // false and keep their default handling.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            int id = textView.getId();

            if (id == R.id.filter_seekbar_initial) {
                mCurrentMinValue = parseNumber(textView, mCurrentMinValue, mInitialMinValue, mCurrentMaxValue);

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Text")
                                .setCategory("Submitted")
                                .setDetail("Price Textbox")
                                .setArea("Filter" + blockIndex)
                                .setSubArea("Left Price Textbox")
                                .setCurrentView("Filter")
                                .setTime(System.currentTimeMillis())
                );
            } else if (id == R.id.filter_seekbar_final) {
                mCurrentMaxValue = parseNumber(textView, mCurrentMaxValue, mCurrentMinValue, mInitialMaxValue);

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Text")
                                .setCategory("Submitted")
                                .setDetail("Price Textbox")
                                .setArea("Filter" + blockIndex)
                                .setSubArea("Right Price Textbox")
                                .setCurrentView("Filter")
                                .setTime(System.currentTimeMillis())
                );
            }

            // The range is built from both current bounds whichever field was submitted, so the
            // untouched bound keeps its last value.
            PriceRange priceRange = new PriceRange();
            priceRange.setFrom(mCurrentMinValue);
            priceRange.setTo(mCurrentMaxValue);
            priceRange.setMinFromValue(mInitialMinValue);
            priceRange.setMaxToValue(mInitialMaxValue);

            mCallBack.onFilterPriceApplied(priceRange);

            // Returning true consumes the action, so the default IME handling for it does not run.
            handled = true;
        }

        return handled;
    }

    /**
     * The result is the typed number rounded to a whole value, or initialValue if parsing throws
     * ParseException, then clamped to [minValue, maxValue]. Whitespace is removed first, so "1
     * 200" is parsed as "1200". For example, text "abc" with initialValue 300 and bounds 0..250
     * gives 250.
     */
    private int parseNumber(final TextView tv, int initialValue, int minValue, int maxValue) {
        int value;

        try {
            String content = tv.getText().toString().trim().replaceAll("\\s", "");
            value = Math.round(FormatNumberUtils.parseNumber(content));
        } catch (ParseException e) {
            value = initialValue;
        }

        // The maximum is checked first, so if maxValue is below minValue, values above maxValue
        // end up at maxValue.
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }

        // The field is rewritten with the clamped, formatted value, so out-of-range input is
        // visibly corrected.
        tv.setText(FormatNumberUtils.formatNumber(value));

        Activity activity = getActivity();

        // getActivity is null when the fragment is detached; hiding the keyboard is then skipped,
        // but the value is still returned.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
        }

        // If the field still has focus, clearing it fires onFocusChange with hasFocus false, and
        // parseNumber runs again on the reformatted text.
        tv.clearFocus();

        return value;
    }
}
