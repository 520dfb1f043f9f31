/*
 * Shows a full-screen dialog listing string options that the user toggles on and off, optionally
 * with a form to add a new option and a checkbox below the list. A Builder packs every setting
 * into the fragment arguments, onCreate reads them back into fields, onCreateView builds the list
 * with a title header and a button footer, and onActivityCreated attaches the adapter. Taps flow
 * through onItemClick and onClick, which share mOptions and mSelectedOptions. Results go to the
 * hosting activity, which must implement Listener: submit reports the selection and then the
 * checkbox state, and cancel reports only the cancellation.
 */
package caltavio.android.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.VmObject;
import caltavio.android.ui.adapter.OptionPickerAdapter;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class OptionPickerDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Public tag string for callers; its value is not used inside this class.
     */
    public static final String TAG = "NAME_TAG";

    // EXTRAS
    private static final String EXTRA_OPTIONS = "OPTIONS";
    /**
     * Argument keys: each Builder setter writes under one of them and onCreate reads it back, so
     * both sides must use the same constant.
     */
    private static final String EXTRA_SELECTED_OPTIONS = "S_OPTIONS";
    private static final String EXTRA_OBJECT = "OBJECT";
    private static final String EXTRA_TITLE_ID = "title";
    private static final String EXTRA_NEW_ENTRY_ID = "newEntry";
    private static final String EXTRA_ALLOW_NEW = "new";
    private static final String EXTRA_ADD_HINT_PLACEHOLDER = "hint";
    private static final String EXTRA_SHOW_CHECKBOX = "checkbox";
    private static final String EXTRA_CHECKBOX_TEXT_ID = "checkboxId";
    private static final String EXTRA_CHECKBOX_DEFAULT = "checkboxState";
    private static final String EXTRA_CHECKBOX_ONLY_SINGLE = "checkboxSingleSelection";

    /**
     * Callbacks to the hosting activity: onOptionListSubmit and onOptionCheckboxUpdated fire from
     * the submit button, onOptionCreated after a new name passes validation, and onCancel from the
     * cancel button.
     */
    public interface Listener {
        public void onCancel();

        public void onOptionListSubmit(List<VmObject> object, List<String> selectedOptions);

        public void onOptionCreated(String option);

        public void onOptionCheckboxUpdated(boolean checkBoxState, List<String> selectedOptions);

        // A dummy implementation of the Callbacks interface that does nothing.
        public static Listener sDummyCallbacks = new Listener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onOptionListSubmit(List<VmObject> object, List<String> selectedOptions) {
            }

            @Override
            public void onOptionCreated(String option) {
            }

            @Override
            public void onOptionCheckboxUpdated(boolean checkBoxState, List<String> selectedOptions) {
            }
        };
    }

    /**
     * Hosting activity set in onAttach, replaced with sDummyCallbacks in onDetach so that calls
     * made after detaching do nothing.
     */
    private Listener mCallBack;
    /**
     * Displayed options, shared with the adapter; new names are inserted at index 0, so this list
     * must accept add.
     */
    private List<String> mOptions;
    /**
     * Currently selected option strings; being a set, duplicates collapse and display order is not
     * kept.
     */
    private Set<String> mSelectedOptions;
    private boolean mIsAllowCreateOption;
    /**
     * Objects given to the Builder and passed back unchanged on submit; null when
     * setObjectsListToRelocate was not called, because getParcelableArrayList returns null for a
     * missing key.
     */
    private List<VmObject> mObject2Relocate;
    private ListView mListView;
    private EditText mNameEditText;
    private int mDialogTitleId;
    private int mAddNewEntryId;
    /**
     * Form for entering a new option, looked up only when creation is allowed and shown in place
     * of the list.
     */
    private View mNamePickerLayout;
    private TextView mErrorText;
    private int mAddHintPlaceholderId;
    private boolean mHasCheckbox;
    private int mCheckboxTextId;
    /**
     * Current checkbox state, starting from the builder default and updated on each checkbox
     * click.
     */
    private boolean mIsCheckboxChecked;
    private CheckBox mCheckBox;
    /**
     * When true, the checkbox is shown only while there is at most one option.
     */
    private boolean mShowCheckboxOnlyForSingleOption;

    public static OptionPickerDialog.Builder newInstance() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Holds every setting until build() attaches it as the fragment arguments, which lets the
         * fragment reread them when it is recreated.
         */
        final Bundle bdl;

        Builder() {
            // The capacity is only an initial size; more entries still fit.
            bdl = new Bundle(8);
        }

        public Builder setTitleResourceId(int titleId) {
            bdl.putInt(EXTRA_TITLE_ID, titleId);
            return this;
        }

        public Builder setHintPlaceholderResourceId(int addHintPlaceholderId) {
            bdl.putInt(EXTRA_ADD_HINT_PLACEHOLDER, addHintPlaceholderId);
            return this;
        }

        public Builder setOptions(String[] options) {
            bdl.putStringArray(EXTRA_OPTIONS, options);
            return this;
        }

        public Builder setSelectedOptions(String[] selectedOptions) {
            bdl.putStringArray(EXTRA_SELECTED_OPTIONS, selectedOptions);
            return this;
        }

        public Builder setNewEntryResourceId(int newEntryId) {
            // Supplying the new-entry label is what enables option creation; without this call
            // EXTRA_ALLOW_NEW reads as false in onCreate.
            bdl.putBoolean(EXTRA_ALLOW_NEW, true);
            bdl.putInt(EXTRA_NEW_ENTRY_ID, newEntryId);
            return this;
        }

        /**
         * The objects are handed back to the dialog <i>"listener"</i> when the
         * selection is submitted.
         */
        public Builder setObjectsListToRelocate(List<Item> objects) {
            // Copied into an ArrayList because a Bundle stores parcelable lists only as ArrayList,
            // which also requires Item to be Parcelable.
            final ArrayList<Item> arrayObjects = new ArrayList<Item>(objects);
            bdl.putParcelableArrayList(EXTRA_OBJECT, arrayObjects);
            return this;
        }

        /**
         * Adds a checkbox option to the dialog
         * 
         * @param stringResourceId
         *            the text of the checkbox
         * @param defaultState
         *            the default state of the checkbox
         * @param showOnlyForSingleOption
         *            whether the checkbox should be shown only for a single
         *            option list
         */
        public Builder withCheckboxOption(int stringResourceId, boolean defaultState, boolean showOnlyForSingleOption) {
            // Without this call mHasCheckbox stays false and the checkbox is hidden in
            // onCreateView.
            bdl.putBoolean(EXTRA_SHOW_CHECKBOX, true);
            bdl.putBoolean(EXTRA_CHECKBOX_ONLY_SINGLE, showOnlyForSingleOption);
            bdl.putBoolean(EXTRA_CHECKBOX_DEFAULT, defaultState);
            bdl.putInt(EXTRA_CHECKBOX_TEXT_ID, stringResourceId);
            return this;
        }

        public OptionPickerDialog build() {
            final OptionPickerDialog frg = new OptionPickerDialog();
            frg.setArguments(bdl);
            return frg;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            // A host that does not implement Listener fails here at attach time instead of later,
            // on the first callback.
            mCallBack = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OptionPickerFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallBack = Listener.sDummyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.Theme_AppDialogDark);

        final Bundle args = getArguments();
        // The selected array ends up in a HashSet, so the toggling and contains checks in
        // onItemClick work by string equality.
        mOptions = ArrayUtils.asMutableList(args.getStringArray(EXTRA_OPTIONS));
        mSelectedOptions = new HashSet<String>(ArrayUtils.asMutableList(args.getStringArray(EXTRA_SELECTED_OPTIONS)));
        mIsAllowCreateOption = args.getBoolean(EXTRA_ALLOW_NEW, false);
        mObject2Relocate = args.getParcelableArrayList(EXTRA_OBJECT);
        // Resource ids that were never set read as 0.
        mDialogTitleId = args.getInt(EXTRA_TITLE_ID);
        mAddNewEntryId = args.getInt(EXTRA_NEW_ENTRY_ID);
        mAddHintPlaceholderId = args.getInt(EXTRA_ADD_HINT_PLACEHOLDER);

        mHasCheckbox = args.getBoolean(EXTRA_SHOW_CHECKBOX, false);
        mCheckboxTextId = args.getInt(EXTRA_CHECKBOX_TEXT_ID);
        mIsCheckboxChecked = args.getBoolean(EXTRA_CHECKBOX_DEFAULT);
        mShowCheckboxOnlyForSingleOption = args.getBoolean(EXTRA_CHECKBOX_ONLY_SINGLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_option_picker, container, false);

        mListView = (ListView) view.findViewById(R.id.option_picker_list);
        mListView.setOnItemClickListener(this);

        final View headerView = inflater.inflate(R.layout.dialog_option_picker_header, mListView, false);
        final TextView title = (TextView) headerView.findViewById(R.id.dialog_option_picker_text_title);
        title.setText(mDialogTitleId);
        FontUtil.setCustomFont(inflater.getContext(), title);
        // The header is added as non-selectable, so it takes list position 0 but never produces
        // item clicks; it is added before the adapter is set in onActivityCreated.
        mListView.addHeaderView(headerView, null, false);

        final View footerView = inflater.inflate(R.layout.dialog_option_picker_footer, mListView, false);
        final Button cancel = (Button) footerView.findViewById(R.id.dialog_option_picker_cancel);
        cancel.setOnClickListener(this);
        final Button submit = (Button) footerView.findViewById(R.id.dialog_option_picker_submit);
        submit.setOnClickListener(this);
        mCheckBox = (CheckBox) footerView.findViewById(R.id.dialog_option_checkBox);

        if (mHasCheckbox) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(mCheckboxTextId);
            mCheckBox.setChecked(mIsCheckboxChecked);
            // Applies the single-option rule at once, so the checkbox can be hidden even though it
            // was requested.
            reviewCheckBoxState();
            mCheckBox.setOnClickListener(this);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }

        FontUtil.setCustomFont(inflater.getContext(), footerView);

        // The footer holding the buttons and checkbox is part of the list, so it scrolls below the
        // last option.
        mListView.addFooterView(footerView, null, false);

        // The new-option form is wired only when creation is allowed; otherwise mNamePickerLayout,
        // mNameEditText and mErrorText stay null.
        if (mIsAllowCreateOption) {
            mNamePickerLayout = view.findViewById(R.id.option_picker_new_list_layout);

            mNameEditText = (EditText) mNamePickerLayout.findViewById(R.id.dialog_name_picker_edittext);

            if (Utils.hasHoneycomb()) {
                // Set support only for >= APIv11
                mNameEditText.setTextColor(Color.WHITE);
            }

            mNameEditText.setHint(mAddHintPlaceholderId);

            mErrorText = (TextView) mNamePickerLayout.findViewById(R.id.dialog_name_picker_error);
            mErrorText.setVisibility(View.GONE);

            final TextView titleText = (TextView) mNamePickerLayout.findViewById(R.id.dialog_name_picker_title);
            titleText.setText(mAddNewEntryId);

            final Button newNameCancel = (Button) mNamePickerLayout.findViewById(R.id.dialog_name_picker_cancel);
            newNameCancel.setOnClickListener(this);
            final Button newNameSubmit = (Button) mNamePickerLayout.findViewById(R.id.dialog_name_picker_submit);
            newNameSubmit.setOnClickListener(this);

            // Hidden until the add-new row is clicked in onItemClick.
            mNamePickerLayout.setVisibility(View.GONE);
        }

        FontUtil.setCustomFont(inflater.getContext(), view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        // Stretches the dialog window to the full screen width and height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Selections will be send back once submitted
        mListView.setAdapter(new OptionPickerAdapter(getActivity(), mOptions, mSelectedOptions, mIsAllowCreateOption, mAddNewEntryId));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id over the two footer buttons, the two form buttons and the
        // checkbox.
        final int id = v.getId();
        if (id == R.id.dialog_option_picker_cancel) {
            mCallBack.onCancel();
            dismiss();
        } else if (id == R.id.dialog_option_picker_submit) {
            // The list's order follows the HashSet, not the display order, and the same list is
            // passed to both callbacks.
            final List<String> selectedOptionsList = new ArrayList<String>(mSelectedOptions);
            mCallBack.onOptionListSubmit(mObject2Relocate, selectedOptionsList);

            if (mHasCheckbox) {
                boolean showBox = true;
                // This is the same rule as reviewCheckBoxState, so the state is reported only when
                // the checkbox could be visible; with the flag set and 3 options, nothing is
                // reported.
                if (mShowCheckboxOnlyForSingleOption) {
                    showBox = ArrayUtils.size(mOptions) <= 1;
                }
                if (showBox) {
                    mCallBack.onOptionCheckboxUpdated(mIsCheckboxChecked, selectedOptionsList);
                }
            }

            dismiss();
        } else if (id == R.id.dialog_name_picker_cancel) {
            // Leaves the form without adding anything and shows the list again.
            UiUtil.hideKeyboard(mNameEditText);
            mListView.setVisibility(View.VISIBLE);
            mNamePickerLayout.setVisibility(View.GONE);
            if (mHasCheckbox) {
                reviewCheckBoxState();
            }
        } else if (id == R.id.dialog_name_picker_submit) {
            // The name is trimmed before it is checked, so "  Work " is tested and stored as
            // "Work".
            final String text = mNameEditText.getText().toString().trim();
            final boolean nameAvailable = isNameAvailable(text);
            if (nameAvailable && isValidText(text)) {
                // Inserted at index 0 so the new option leads the list, and announced to the host
                // before the list is refreshed.
                mOptions.add(0, text);
                mCallBack.onOptionCreated(text);

                mNamePickerLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                UiUtil.notifyDataSetChangedIfAny(mListView);
                UiUtil.hideKeyboard(mNameEditText);
                if (mHasCheckbox) {
                    // Rechecked because the option count just grew; with the single-option flag,
                    // going from 1 to 2 options hides the checkbox.
                    reviewCheckBoxState();
                }
                // Position 0 is the header, so position 1 is the first row after it; the simulated
                // click runs onItemClick, which toggles that row's option in mSelectedOptions.
                mListView.performItemClick(mListView.getAdapter().getView(1, null, mListView), 1, mListView.getAdapter().getItemId(1));
            } else {
                // Set/Show error message
                if (StringUtils.isEmptyOrNull(text)) {
                    // The checks run in this order, so a 35-character name that already exists is
                    // reported as too long, not as a duplicate.
                    mErrorText.setText(R.string.translations_app_share_favorites_listEmpty);
                } else if (text.length() >= 30) {
                    mErrorText.setText(R.string.translations_app_share_favorites_listsNameTooLongMessage);
                } else if (!nameAvailable) {
                    mErrorText.setText(R.string.translations_app_share_favorites_listsDublicateMessage);
                }

                mErrorText.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.dialog_option_checkBox) {
            final CheckBox checkbox = (CheckBox) v;
            // Only stores the state; it reaches the host on submit.
            mIsCheckboxChecked = checkbox.isChecked();
        }
    }

    /**
     * Case-insensitive match against the current options: with "Work" listed, "work" is not
     * available.
     */
    private boolean isNameAvailable(String name) {
        boolean available = true;
        for (String option : mOptions) {
            if (option.equalsIgnoreCase(name)) {
                available = false;
                break;
            }
        }
        return available;
    }

    private boolean isValidText(String text) {
        // Accepts 1 to 29 characters; 30 or more is rejected, matching the too-long message in
        // onClick.
        return StringUtils.isNotEmptyOrNull(text) && text.length() < 30;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handled when the user clicks the adapter item
        if (view.getId() == R.id.dialog_option_picker_item_add_new_text) {
            // User wants to add new item to the list
            mListView.setVisibility(View.GONE);
            // The form replaces the list until its cancel or submit button restores it.
            mNamePickerLayout.setVisibility(View.VISIBLE);
            UiUtil.showKeyboard(mNameEditText);
        } else {
            // Any other row toggles its string: an option already chosen is removed, otherwise it
            // is added.
            final String value = (String) parent.getItemAtPosition(position);
            if (StringUtils.isNotEmptyOrNull(value)) {
                if (mSelectedOptions.contains(value)) {
                    mSelectedOptions.remove(value);
                } else {
                    mSelectedOptions.add(value);
                }

                // The adapter receives the whole set so it can redraw the selection; a null result
                // skips this step.
                final OptionPickerAdapter adapter = (OptionPickerAdapter) UiUtil.getUnderlyingBaseAdapter(parent);
                if (adapter != null) {
                    adapter.udpateSelectedOptions(mSelectedOptions);
                }
                if (mHasCheckbox) {
                    reviewCheckBoxState();
                }
            }
        }
    }

    /**
     * Shows the checkbox unless the single-option flag is set and there are 2 or more options;
     * with the flag set and 1 option, it stays visible.
     */
    private void reviewCheckBoxState() {
        boolean visibilityState = true;
        if (mShowCheckboxOnlyForSingleOption) {
            visibilityState = ArrayUtils.size(mOptions) <= 1;
        }
        UiUtil.viewVisibility(mCheckBox, visibilityState);
    }

}
