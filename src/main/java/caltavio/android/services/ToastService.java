/*
 * Shows a toast at once. Any duration other than Toast.LENGTH_LONG, including a custom millisecond
 * count, falls back to LENGTH_SHORT.
 */
package caltavio.android.services;

import android.content.Context;
import android.widget.Toast;

public class ToastService {
	public static void showToast(Context context, String message, int duration) {
		Toast toast = duration == Toast.LENGTH_LONG ? Toast.makeText(context, message, Toast.LENGTH_LONG) : Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
