/*
 * Shows a message passed through the fragment arguments in an alert that only its single button
 * can close.
 */
package caltavio.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import caltavio.android.R;

public class SimpleMessageDialog extends DialogFragment {

    private static final String EX_MSG = "EX_MSG";
    
    /**
     * The message is stored in the arguments so it is reread when the fragment is recreated.
     */
    public static SimpleMessageDialog newInstance(String message) {
        final SimpleMessageDialog frg = new SimpleMessageDialog();
        final Bundle bdl = new Bundle(1);
        bdl.putString(EX_MSG, message);
        frg.setArguments(bdl);
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString(EX_MSG);
        // Set on both the fragment and the dialog, so back presses and taps outside the dialog do
        // not close it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.translations_app_android_net_exit_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                }).create();
    }

}
