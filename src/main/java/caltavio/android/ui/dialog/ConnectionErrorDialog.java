/*
 * Non-cancelable alert built from string resource ids for its message and title. It offers a retry
 * button that asks the host activity to reload and an exit button that only closes the dialog.
 * newInstance stores both ids in the fragment arguments and onCreateDialog reads them back, so the
 * fragment manager can rebuild the dialog after the activity is recreated.
 */
package caltavio.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import caltavio.android.R;
import caltavio.android.ui.activity.AbstractBaseActivity;

public class ConnectionErrorDialog extends DialogFragment {

    /**
     * Argument keys, private to this class.
     */
    private static final String EX_TITLE = "EX_TITLE";
    private static final String EX_MSG = "EX_MSG";

    /**
     * Both parameters are string resource ids, not text; Dialogs uses them for the no-network and
     * standard-error variants.
     */
    public static ConnectionErrorDialog newInstance(final int messageId, int titleId) {

        final ConnectionErrorDialog frg = new ConnectionErrorDialog();

        final Bundle bdl = new Bundle(1);
        bdl.putInt(EX_MSG, messageId);
        bdl.putInt(EX_TITLE, titleId);
        frg.setArguments(bdl);

        return frg;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Bundle args = getArguments();
        final int messageId = args.getInt(EX_MSG);
        final int titleId = args.getInt(EX_TITLE);

        // Both the fragment and the AlertDialog are made non-cancelable, so back presses and
        // outside touches do not close it; only the two buttons do.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setTitle(titleId).setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.translations_app_android_net_try_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final Activity activity = getActivity();
                                // The reload happens only when the host is an
                                // AbstractBaseActivity; any other host just sees the dialog close.
                                if (activity instanceof AbstractBaseActivity) {
                                    ((AbstractBaseActivity) activity).refreshData();
                                }
                            }
                        })
                .setNeutralButton(R.string.translations_app_android_net_exit_btn,
                        new DialogInterface.OnClickListener() {

                            // The listener is supplied so that the exit button is shown.
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // nothing to do, the dialog closes itself
                            }
                        }).create();
    }
}
