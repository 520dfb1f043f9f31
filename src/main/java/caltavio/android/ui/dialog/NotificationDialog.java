/*
 * Non-cancelable alert showing a plain-string title and a message rendered as HTML in black text,
 * with one button that closes it. Title and message travel through the fragment arguments, so
 * onCreateDialog can rebuild the dialog from them.
 */
package caltavio.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import caltavio.android.R;

public class NotificationDialog extends DialogFragment {

    private static final String EX_TITLE = "EX_TITLE";
    private static final String EX_MSG = "EX_MSG";

    /**
     * Unlike ConnectionErrorDialog, this takes ready-made strings rather than resource ids.
     */
    public static NotificationDialog newInstance(final String title, final String message) {

        final NotificationDialog frg = new NotificationDialog();

        final Bundle bdl = new Bundle(2);
        bdl.putString(EX_MSG, message);
        bdl.putString(EX_TITLE, title);
        frg.setArguments(bdl);

        return frg;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Bundle args = getArguments();
        final String message = args.getString(EX_MSG);
        final String title = args.getString(EX_TITLE);

        // Back presses and outside touches do not close it, so the button is the only way out.
        setCancelable(false);
        // The message is placed inside a black font tag before Html.fromHtml, so any markup in it
        // is rendered and its text is black unless it sets its own color.
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(Html.fromHtml("<font color='#000000'>" + message + "</font>"))
                .setCancelable(false)
                .setPositiveButton(R.string.translations_app_android_net_exit_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Dismissing through the fragment also removes it from the
                                // fragment manager, so it is not shown again when the activity is
                                // recreated.
                                NotificationDialog.this.dismiss();
                            }
                        }).create();
    }
}
