/*
 * Static helpers that show the app's dialog fragments on a given activity, one at a time. Each
 * show method builds its dialog and passes it to addDialog, which removes whatever fragment holds
 * the shared tag and adds the new one in the same transaction. The lookup and dismiss helpers find
 * the current dialog through that same tag.
 */
package caltavio.android.ui.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import caltavio.android.R;

public final class Dialogs {

    /**
     * All dialogs share this tag, so showing any dialog replaces the one already shown.
     */
    private static final String DIALOG_TAG = "DIALOG_TAG";

    public static void showErrorNoNetworkDialog(FragmentActivity baseActivity) {

        addDialog(ConnectionErrorDialog.newInstance(
                R.string.translations_app_android_net_noconnection_message,
                R.string.translations_app_android_net_noconnection_title), baseActivity);
    }

    public static void showNotificationDialog(final String title, final String message, FragmentActivity baseActivity) {

        addDialog(NotificationDialog.newInstance(title, message), baseActivity);
    }

    public static void showDialog(final String message, FragmentActivity baseActivity) {

        addDialog(SimpleMessageDialog.newInstance(message), baseActivity);
    }

    public static void showConnectionErrorDialog(FragmentActivity baseActivity) {

        addDialog(ConnectionErrorDialog.newInstance(
                R.string.translations_app_android_net_standarderror_message,
                R.string.translations_app_android_net_standarderror_title), baseActivity);
    }

    public static void showRatingDialog(FragmentActivity baseActivity) {

        addDialog(RatingDialog.newInstance(), baseActivity);
    }

    public static void showNamePickerDialog(final FragmentActivity baseActivity, final String title, final String hintPlaceholder,
                                            final String initialName) {

        addDialog(NamePickerDialog.newInstance(title, hintPlaceholder, initialName), baseActivity);
    }

    /**
     * The caller builds and configures the dialog; it is only added here.
     */
    public static void showOptionPickerDialog(FragmentActivity baseActivity, OptionPickerDialog dialog) {
        addDialog(dialog, baseActivity);
    }

    /**
     * Returns null for a null activity or when no fragment has the tag. The cast holds for
     * fragments added by addDialog, which are all DialogFragments.
     */
    public static DialogFragment getActiveDialogFragmentOrNull(FragmentActivity baseActivity) {

        return baseActivity != null ? (DialogFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(
                DIALOG_TAG) : null;
    }

    public static void dismissActiveDialogIfAny(FragmentActivity baseActivity) {

        if (baseActivity != null) {
            final DialogFragment frg = (DialogFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(
                    DIALOG_TAG);
            if (frg != null) {
                // Allows state loss, so this also works after the activity has saved its instance
                // state.
                frg.dismissAllowingStateLoss();
            }
        }
    }

    private static void addDialog(final DialogFragment frg, FragmentActivity baseActivity) {
        // For a null or finishing activity nothing happens and no error is raised.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            final FragmentManager fm = baseActivity.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                // Removing and adding in one transaction means the old and new dialogs never both
                // hold the tag.
                ft.remove(prev);
            }
            ft.add(frg, DIALOG_TAG);
            // Avoids the exception a plain commit throws after onSaveInstanceState; the dialog may
            // then be missing once the activity is recreated.
            ft.commitAllowingStateLoss();
        }
    }
}
