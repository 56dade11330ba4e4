/*
 * Wraps Toast.makeText(...).show() so a message can be shown in one call, with the platform's long
 * or short duration.
 */
package app.calendar;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
