/*
 * Lists download tasks not yet marked "downloaded"; a tap pauses or resumes one, and a long press
 * deletes it with its file. A tap writes the new state to DownloadDao and, when resuming, hands
 * the name and URL to DownloadManager. The list is then queried again and refreshHandler sets a
 * new adapter. UpdateReceiver reloads the list when a downloading broadcast arrives, and
 * FinishReceiver speaks the name of a finished download. Both receivers are registered in onResume
 * and removed in onPause.
 */
package com.wellelor.happyboy.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;

import app.util.AppUtils2;
import app.util.ControlKeyBroadcaster;
import app.download.DownloadDao;
import app.download.DownloadManager;
import app.download.FileDownloader2;
import app.data.PreferenceIdentity;
import app.data.DownloadItemAdapter;

import java.util.List;

public class DownloadingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView listView;
	private DownloadDao database;
	/**
	 * Replaced on each reload, and refreshHandler binds the current list.
	 */
	private List<PreferenceIdentity> downloadingList;
	private UpdateReceiver updateReceiver;
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.str_downloading);
		this.setSleepLocked(false);
		listView = new ListView(this);
		this.setContentView(listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		database = new DownloadDao(this);
		// Everything not finished is shown, paused tasks included.
		downloadingList = database.queryTasks("download_state != ? ",
				"downloaded");
		listView.setAdapter(new DownloadItemAdapter(this, downloadingList));
		updateReceiver = new UpdateReceiver();
		finishReceiver = new FinishReceiver();
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			database.close();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the exact state "downloading" pauses, and any other state, such as "pause", resumes
		// the task.
		if (downloadingList.get(position).getState().equals("downloading")) {
			database.updateState(downloadingList.get(position).getName(),
					"pause");
		} else {
			database.updateState(downloadingList.get(position).getName(),
					"downloading");
			DownloadManager downloadManager = DownloadManager
					.getInstance(this);
			// A fresh item carrying only the name and URL is passed to the manager.
			PreferenceIdentity downloadItem = new PreferenceIdentity();
			downloadItem.setName(downloadingList.get(position).getName());
			downloadItem.setUrl(downloadingList.get(position).getUrl());
			downloadManager.startDownload(downloadItem);
		}
		// The list is queried again so the rows show the new state.
		downloadingList = database.queryTasks("download_state != ? ",
				"downloaded");
		refreshHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Captured now because the dialog's handler runs later, after the list may have been
		// replaced.
		final String name = downloadingList.get(position).getName();
		// The file is stored as the name plus the short lower-cased extension (FileDownloader2).
		final String[] fileName = downloadingList.get(position).getFileName().split("\\.");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getResources().getString(
				R.string.str_is_delete), name));
		builder.setPositiveButton(R.string.str_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task row is removed first so the query no longer returns it.
						database.deleteTask(name);
						downloadingList = database.queryTasks(
								"download_state != ? ", "downloaded");
						String extension = fileName[fileName.length - 1];
						AppUtils2.deleteDownloadFile(DownloadingActivity.this, name + "."
								+ FileDownloader2.truncateExtension(extension).toLowerCase());
						refreshHandler.sendEmptyMessage(0);
					}
				});
		builder.setNegativeButton(R.string.dialog_cancle, null);
		builder.create().show();
		// Returning true consumes the long press, so no tap toggle follows.
		return true;
	}

	/**
	 * Created with the activity on the main thread, so each message rebinds the list there.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			listView.setAdapter(new DownloadItemAdapter(
					DownloadingActivity.this, downloadingList));
		};
	};

	@Override
	protected void onPause() {
		// Both receivers are removed here, matching the two registrations in onResume.
		unregisterReceiver(updateReceiver);
		unregisterReceiver(finishReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wellelor.happy.downloading");
		registerReceiver(updateReceiver, intentFilter);

		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("com.wellelor.happy.downloaded");
		registerReceiver(finishReceiver, finishFilter);
		super.onResume();
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The reload runs off the main thread. The list is then swapped and the
					// adapter set on the main thread.
					final List<PreferenceIdentity> list = database.queryTasks(
							"download_state != ? ", "downloaded");
					DownloadingActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadingList = list;
							refreshHandler.sendEmptyMessage(0);
						}
					});
				}
			}).start();
		}
	}

	public class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The finished book's name comes from the broadcast_bookname extra.
			final String name = intent.getStringExtra("broadcast_bookname");
			// Created inside onReceive, which runs on the main thread, so the speech is posted
			// there after 200 ms.
			Handler delayHandler = new Handler();
			delayHandler.postDelayed(new Runnable() {
				public void run() {
					ControlKeyBroadcaster.speak(getBaseContext(), name
							+ getString(R.string.str_downloaded), 0);
				}
			}, 200);

		}
	}
	@Override
	public void onMenuItemSelected(int itemId) {
	}
}
