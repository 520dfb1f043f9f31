package caltavio.android.ui.dialog;

import android.content.Context;
import android.widget.Toast;

import caltavio.android.util.FontUtil;

public final class ToastBuilder {

    /**
     * Centralizes toast creation and applies the custom font to the Toasts.
     */
    public static void showToast(Context context, String message, int duration) {
        // Only 1 gives a long toast. Toast.LENGTH_LONG is 1, so the Toast constants can be passed
        // directly.
        final Toast toast = Toast.makeText(context, message, (duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
        FontUtil.setCustomFont(context, toast.getView());
        toast.show();
    }

}
