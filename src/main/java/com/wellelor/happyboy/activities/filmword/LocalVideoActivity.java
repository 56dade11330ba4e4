/*
 * Groups video files on external storage by folder and lists the folder names. loadLocalVideos
 * shows a progress dialog, clears the shared folderMap and videoList, and runs a MediaStore query
 * on a worker thread. That thread fills folderMap with one folder per display name and posts the
 * names to LocalVideoHandler. The handler appends them to videoList on the main thread and ends
 * the spinner and the dialog. Tapping a name looks up its folder and opens SubLocalVideoActivity
 * with the folder path, and pull-to-refresh runs the same load again.
 */
package com.wellelor.happyboy.activities.filmword;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalVideoActivity extends BaseActivity {
	private final String tag = "LocalVideo";
	/**
	 * Non-null only while a load is running; the handler dismisses it and sets it back to null so
	 * the next load creates a fresh one.
	 */
	private ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Maps each display name to its folder. Insertion order is kept, so the list shows names in
	 * the order their first file came from the cursor. The worker thread fills it and the click
	 * listener reads it.
	 */
	private Map<String, File> folderMap = null;
	private ArrayList<Map<String, String>> videoList;
	private LocalVideoHandler handler;
	private SimpleAdapter adapter;

	private void loadLocalVideos() {
		// A dialog is created only when none exists, so a refresh during a load does not stack
		// dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		if (!folderMap.isEmpty()) {
			folderMap.clear();
		}
		// Emptied and redrawn right away; the handler later appends the new names to this same
		// list.
		if (!videoList.isEmpty()) {
			videoList.clear();
			adapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {
			public void run() {
				String name;

				Uri videoUri = MediaStore.Files.getContentUri("external");

				ContentResolver contentResolver = LocalVideoActivity.this
						.getContentResolver();

				// Reads only the DATA path column and matches it by suffix against the extension
				// patterns. Each ? takes one pattern from the selection array, in order.
				Cursor cursor = contentResolver
						.query(videoUri,
								new String[] { MediaStore.Files.FileColumns.DATA },
								MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ? "
										+ "or "
										+ MediaStore.Files.FileColumns.DATA
										+ " like ?",
								new String[] { "%.mp4", "%.3gp", "%.avi",
										"%.rmvb", "%.vob", "%.flv", "%.mkv",
										"%.mov", "%.rm", "%.wmv", "%.ts",
										"%.ra", "%.mpg", "%.mpeg", "%.dat" },
								null);
				// A null cursor sends message 0, which only stops the spinner and the dialog; the
				// list stays empty.
				if (cursor == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					File currentParentFile = new File(path);

					// 忽略小于1MB的文件
					if (currentParentFile.length() < 1048576) {
						continue;
					}

					// By default the display name is the parent folder's name. Camera, screenshot
					// or screen-recorder, QQ and WeChat paths get a fixed label instead. The first
					// folder seen in a group takes the bare label; a later file from a folder with
					// a different name gets the label plus that folder name. For example,
					// DCIM/Camera/a.mp4 yields the label alone, then DCIM/Camera/Sub/b.mp4 yields
					// the label followed by Sub.
					File parentFile = currentParentFile.getParentFile();
					name = parentFile.getName();
					if (path.contains("DCIM/Camera/")) {
						if (folderMap.containsKey("相机")) {
							if (folderMap.get("相机").getName()
									.equals(parentFile.getName())) {
								name = "相机";
							} else {
								name = "相机" + parentFile.getName();
							}
						} else {
							name = "相机";
						}
					} else {
						if (path.contains("Screenshots")
								|| path.contains("ScreenRecorder")) {
							if (folderMap.containsKey("录屏")) {
								if (folderMap.get("录屏").getName()
										.equals(parentFile.getName())) {
									name = "录屏";
								} else {
									name = "录屏" + parentFile.getName();
								}
							} else {
								name = "录屏";
							}
						} else {
							if (path.contains("QQfile_recv")) {
								if (folderMap.containsKey("QQ")) {
									if (folderMap.get("QQ").getName()
											.equals(parentFile.getName())) {
										name = "QQ";
									} else {
										name = "QQ" + parentFile.getName();
									}
								} else {
									name = "QQ";
								}
							} else {
								if (path.contains("Tencent/MicroMsg")
										|| path.contains("WeiXin")) {
									if (folderMap.containsKey("微信")) {
										if (folderMap.get("微信").getName()
												.equals(parentFile.getName())) {
											name = "微信";
										} else {
											name = "微信" + parentFile.getName();
										}
									} else {
										name = "微信";
									}
								}
							}
						}
					}
					// Only the first folder per name is kept. Two unrelated folders with the same
					// name outside the labelled groups therefore share one entry, which points at
					// whichever came first.
					if (!folderMap.containsKey(name)) {
						folderMap.put(name, parentFile);
					}
				}
				cursor.close();

				// Rows go into a new list on this thread and are handed over in message 1, so
				// videoList itself is changed only on the main thread.
				ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();
				for (String key : folderMap.keySet()) {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("subTitle", key);
					newList.add(maps);
				}
				handler.obtainMessage(1, newList).sendToTarget();
			}
		}).start();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row titles and folderMap keys are the same strings, so the row's subTitle finds its
			// folder.
			String folderName = videoList.get(position).get("subTitle");
			File folder = folderMap.get(folderName);
			
			Intent intent = new Intent(LocalVideoActivity.this,
					SubLocalVideoActivity.class);
			intent.putExtra("path", folder.getPath());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localvideo);
        setTitle(R.string.local_word);
		// Created on the main thread, so its messages are handled there, where views may be
		// touched.
		handler = new LocalVideoHandler(this);

		ListView mListView = (ListView) findViewById(R.id.common_list_view);

		videoList = new ArrayList<Map<String, String>>();

        adapter = new SimpleAdapter(this, videoList,
				R.layout.costom_textview, new String[] { "subTitle" },
				new int[] { R.id.costom_content_textview });
		mListView.setAdapter(adapter);

		folderMap = new LinkedHashMap<String, File>();

		mListView.setOnItemClickListener(itemClickListener);

		// 初始化Swiperefreshlayout
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fresh_holder);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadLocalVideos();

					}
				});

		loadLocalVideos();
	}

	/**
	 * Holds the activity through a WeakReference so a pending message does not keep a closed
	 * activity alive; once it has been collected, the message is dropped.
	 */
	private static class LocalVideoHandler extends Handler {

		WeakReference<LocalVideoActivity> localVideoActivity;

		public LocalVideoHandler(LocalVideoActivity activity) {
			localVideoActivity = new WeakReference<LocalVideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalVideoActivity activity = localVideoActivity.get();
			if (activity == null) {
				return;
			}

			// Case 0 means no cursor and case 1 carries the new folder rows; both end the refresh
			// animation and dismiss the dialog.
			switch (msg.what) {
			case 0:
				activity.swipeRefreshLayout.setRefreshing(false);
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				break;
			case 1:
				// UI更新
				activity.swipeRefreshLayout.setRefreshing(false);
				// Appends to the list emptied in loadLocalVideos, then redraws.
				activity.videoList.addAll((ArrayList<Map<String, String>>) msg.obj);
				activity.adapter.notifyDataSetChanged();
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onMenuItemSelected(int position) {
	}
}
