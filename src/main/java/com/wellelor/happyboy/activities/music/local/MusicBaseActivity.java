/*
 * Lets a music list offer deletion of the audio file under a long-pressed row. A subclass passes
 * its list view to attachItemLongClick and its media cursor to setCursor. A long press opens a
 * choice dialog, and any choice leads to a confirm dialog. Confirming deletes the file from
 * storage and then its MediaStore audio row, using the path and title that loadItem copied from
 * the cursor into shared fields.
 */
package com.wellelor.happyboy.activities.music.local;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import java.io.File;

public class MusicBaseActivity extends BaseActivity {

	/**
	 * Must hold the MediaStore.Audio.Media.DATA and TITLE columns and be set through setCursor
	 * before a long press, or showDeleteDialog returns without showing anything.
	 */
	private Cursor cursor = null;
	/**
	 * Filled by loadItem from the pressed row, then read by the confirm message and by
	 * deleteCurrentFile.
	 */
	private String currentTitle = null;
	private String currentPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMenuItemSelected(int featureId) {

	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	protected void attachItemLongClick(ListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String[] selec = getResources().getStringArray(
						R.array.arr_music_dialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(MusicBaseActivity.this);
				builder.setTitle(R.string.str_dialog_hint).setItems(selec,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The chosen index `which` is ignored, so every entry of the array
								// leads to the delete confirmation.
								showDeleteDialog(position);
							}
						});
				builder.setNegativeButton(R.string.dialog_cancle, null);
				builder.create().show();
				return true;
			}
		});
	}

	private void showDeleteDialog(int position) {
		if (null == cursor) {
			return;
		}
		loadItem(position);
		// If moveToPosition fails, loadItem leaves these fields as they were, so this check only
		// stops null values.
		if (currentPath == null || currentTitle == null) {
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.str_dialog_hint);
		String message = String.format(getResources().getString(
				R.string.str_is_delete), currentTitle);
		b.setMessage(message);
		b.setNegativeButton(R.string.dialog_cancle, null);
		b.setPositiveButton(R.string.dialog_commit,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCurrentFile();
					}
				}).create().show();
	}

	private void deleteCurrentFile() {
		if (null == currentPath) {
			return;
		}
		File file = new File(currentPath);
		if (file.exists()) {
			// The MediaStore row is removed only after the file itself was deleted; if the file is
			// missing or the delete fails, nothing changes and no message is shown.
			if (file.delete()) {
				ContentResolver contentResolver = getContentResolver();
				// Also remove the entry from the media library
				String whereArgs[] = { currentPath };
				contentResolver.delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media.DATA + "=?", whereArgs);
				Toast
						.makeText(this.getBaseContext(), "删除成功",
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void loadItem(int position) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks either column.
		int dataIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		int titleIdx = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		if (cursor.moveToPosition(position)) {
			currentPath = cursor.getString(dataIndex);
			currentTitle = cursor.getString(titleIdx);
		}
	}
}
