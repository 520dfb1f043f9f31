/*
 * Builds a cancelable alert that asks the user to rate the app and offers three buttons. Rate
 * opens the rating flow through NavigationHelper. Remind-later only records a tracking event, so
 * nothing is stored and the prompt can come back. Discard marks the app as rated through
 * RatingService and records a decline event.
 */
package caltavio.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import caltavio.android.R;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.RatingService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;

public class RatingDialog extends DialogFragment {

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // AlertDialog buttons close the dialog themselves, so none of these listeners calls
        // dismiss.
        return builder.setTitle(R.string.translations_app_android_rating_title)
                .setMessage(R.string.translations_app_android_rating_message)
                .setCancelable(true)
                .setPositiveButton(R.string.translations_app_android_rating_btn_rate, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() can be null once the fragment is detached, so both buttons
                        // that need the activity check it first.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            NavigationHelper.rateApp(activity);
                        }
                    }
                })
                .setNeutralButton(R.string.translations_app_android_rating_btn_remindlater, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label is empty; the category and action alone identify the event.
                        TrackingService.trackEvent(Tracking.acquireEvent()
                                .setCategory("appRating")
                                .setAction("optToRemindLater")
                                .setLabel(""));
                    }
                }).setNegativeButton(R.string.translations_app_android_rating_btn_discard, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user doesn't want to rate the product, so mark the app as rated
                        final Activity activity = getActivity();
                        if (activity != null) {
                            // Marking the app as rated is what records the refusal; the tracking
                            // event is sent only when an activity is present.
                            RatingService.getInstance(activity).markAsRated();

                            TrackingService.trackEvent(Tracking.acquireEvent()
                                    .setCategory("appRating")
                                    .setAction("declineToRate")
                                    .setLabel(""));
                        }
                    }
                })
                .create();
    }

}
