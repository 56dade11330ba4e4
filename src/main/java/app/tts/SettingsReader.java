/*
 * Reads two boolean switches, the accessibility audio stream and the system TTS engine, from
 * another app's settings content provider. Each method queries the provider's name/value rows for
 * one name and parses the first row's value with Boolean.valueOf.
 */
package app.tts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SettingsReader {
	public static boolean isUseAccessibilityStream(Context context) {
		// The result stays false for a null cursor, an empty result, any exception, or a value
		// other than "true" (case ignored).
		boolean status = false;
		try { // 是否用无障碍音流
			Uri uri = Uri.parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
			ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[] { "name", "value" },
                    "name = 'use_accessibility_stream'", null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int valueIndex = cursor.getColumnIndex("value");
					status = Boolean.valueOf(cursor.getString(valueIndex));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return status;
	}

	public static boolean isUseSysTts(Context context) {
		boolean status = false;
		try { // 是否用系统合成
			Uri uri = Uri.parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(uri, new String[] { "name", "value" }, "name = 'use_sys_tts'", null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int valueIndex = cursor.getColumnIndex("value");
					status = Boolean.valueOf(cursor.getString(valueIndex));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return status;
	}
}
