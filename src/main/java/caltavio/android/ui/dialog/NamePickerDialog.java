/*
 * Full-screen dialog for entering a new name or renaming an existing one, reporting the result to
 * its host activity through Listener. newInstance stores the title, the hint and an optional
 * initial name in the arguments. A non-empty initial name switches submit from onNameSubmit to
 * onRenameSubmit(old, new). On submit the trimmed text must be non-empty, shorter than MAX_LENGTH
 * and accepted by the host's isNameAvailable; otherwise an inline error appears. The host is bound
 * in onAttach and replaced by a no-op listener in onDetach.
 */
package caltavio.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class NamePickerDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "NAME_TAG";
    // extras
    private static final String EXTRA_NAME = "NAME";
    private static final String EXTRA_TITLE = "TITLE";
    private static final String EXTRA_PLACEHOLDER = "PLACEHOLDER";
    /**
     * Names must be strictly shorter than this: 29 characters pass, while 30 are rejected with the
     * too-long message.
     */
    public static final int MAX_LENGTH = 30;
    private EditText mNameEditText;
    private TextView mErrorText;

    /**
     * A non-empty value puts the dialog in rename mode and is also used to prefill the field.
     */
    private String mProvidedName;
    private String mDialogTitle;
    private String mDialogHintPlaceholder;

    /**
     * Either the host activity or, after detach, the no-op sDummyCallbacks.
     */
    private Listener mCallBack;

    public static NamePickerDialog newInstance(final String title, final String hintPlaceholder,
                                               final String initialName) {
        final Bundle bdl = new Bundle(3);
        bdl.putString(EXTRA_NAME, initialName);
        bdl.putString(EXTRA_TITLE, title);
        bdl.putString(EXTRA_PLACEHOLDER, hintPlaceholder);
        final NamePickerDialog frg = new NamePickerDialog();
        frg.setArguments(bdl);
        return frg;
    }

    /**
     * Contract the host activity must implement.
     */
    public interface Listener {
        void onRenameSubmit(String oldName, String newName);

        void onNameSubmit(String name);

        void onCancel();

        /**
         * Called on every submit before the text rules are checked, so it also receives empty or
         * over-long names.
         */
        boolean isNameAvailable(String name);

        /**
         * No-op fallback. Its isNameAvailable returns false, so a submit while detached shows an
         * error instead of reporting a name.
         */
        Listener sDummyCallbacks = new Listener() {
            @Override
            public void onRenameSubmit(String oldName, String newName) {
            }

            @Override
            public void onNameSubmit(String newName) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public boolean isNameAvailable(String name) {
                return false;
            }
        };

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener makes attaching fail with a
            // ClassCastException naming the activity.
            mCallBack = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NamePickerDialog.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clicks arriving after detach go to the no-op listener rather than to the activity that
        // was detached.
        mCallBack = Listener.sDummyCallbacks;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no window title bar; the layout's own title view shows mDialogTitle.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppDialogDark);
        final Bundle args = getArguments();
        mProvidedName = args.getString(EXTRA_NAME);
        mDialogTitle = args.getString(EXTRA_TITLE);
        mDialogHintPlaceholder = args.getString(EXTRA_PLACEHOLDER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_name_picker, container, false);
        // Returning true makes the root view consume touches that no child handles.
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });

        mNameEditText = (EditText) view.findViewById(R.id.dialog_name_picker_edittext);
        // The input text is white only when Utils.hasHoneycomb() is true; the title and buttons
        // below are always white.
        if (Utils.hasHoneycomb()) {
            mNameEditText.setTextColor(Color.WHITE);
        }
        mNameEditText.setHint(mDialogHintPlaceholder);
        mNameEditText.requestFocus();

        // The field is prefilled only in rename mode; otherwise the hint shows.
        if (StringUtils.isNotEmptyOrNull(mProvidedName)) {
            mNameEditText.setText(mProvidedName);
        }

        mErrorText = (TextView) view.findViewById(R.id.dialog_name_picker_error);
        // Hidden until a submit fails validation.
        mErrorText.setVisibility(View.GONE);

        final TextView titleText = (TextView) view.findViewById(R.id.dialog_name_picker_title);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(mDialogTitle);

        final Button cancel = (Button) view.findViewById(R.id.dialog_name_picker_cancel);
        cancel.setTextColor(Color.WHITE);
        cancel.setOnClickListener(this);

        final Button submit = (Button) view.findViewById(R.id.dialog_name_picker_submit);
        submit.setTextColor(Color.WHITE);
        submit.setOnClickListener(this);

        FontUtil.setCustomFont(inflater.getContext(), view);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window is stretched to fill the screen in both directions.
        final Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Activity activity = getActivity();
        if (activity != null) {
            final InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden on open even though the field requested focus.
            imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(final View v) {

        // One listener serves both buttons and branches on the clicked view id.
        final int id = v.getId();
        if (id == R.id.dialog_name_picker_cancel) {
            UiUtil.hideKeyboard(mNameEditText);
            mCallBack.onCancel();
            this.dismiss();
        } else if (id == R.id.dialog_name_picker_submit) {

            // Trimmed first, so "  Work  " is checked as "Work", and whitespace-only input counts
            // as empty.
            final String name = mNameEditText.getText().toString().trim();
            final boolean nameAvailable = mCallBack.isNameAvailable(name);
            // Both the host's availability answer and the length rules must pass.
            if ((nameAvailable) && (isValidText(name))) {

                UiUtil.hideKeyboard(mNameEditText);
                // In rename mode the host receives the original name and the new one.
                if (StringUtils.isNotEmptyOrNull(mProvidedName)) {
                    mCallBack.onRenameSubmit(mProvidedName, name);
                } else {
                    mCallBack.onNameSubmit(name);
                }
            } else {
                // Messages are chosen in order: empty, then too long, then taken. For example, a
                // 35-character name that is also taken shows the too-long message. An available
                // name only reaches this branch by failing one of the first two checks.
                if (StringUtils.isEmptyOrNull(name)) {
                    mErrorText.setText(R.string.translations_app_share_favorites_listEmpty);
                } else if (name.length() >= MAX_LENGTH) {
                    mErrorText.setText(R.string.translations_app_share_favorites_listsNameTooLongMessage);
                } else if (!nameAvailable) {
                    mErrorText.setText(R.string.translations_app_share_favorites_listsDublicateMessage);
                }
                mErrorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These are the same two rules that the first two error messages report.
     */
    private boolean isValidText(String name) {
        return (StringUtils.isNotEmptyOrNull(name)) && (name.length() < MAX_LENGTH);
    }
}
