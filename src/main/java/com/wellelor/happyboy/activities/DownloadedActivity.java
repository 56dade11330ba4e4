/*
 * Lists finished download tasks (those whose download_state in DownloadDao is "downloaded") and
 * opens or deletes their files. A tap rebuilds the file path in the download directory and picks a
 * target by extension. Text goes to LocalBookReadActivity, audio is opened through
 * PlaybackController before AudioPlayerActivity starts, rar and zip go to FileBrowseActivity, and
 * anything else goes to an external reader component. After a delete or a downloaded broadcast,
 * downloadedList is queried again and refreshHandler sets a new adapter. The receiver is
 * registered in onResume and removed in onPause, and the playback service is bound in onStart and
 * unbound in onStop.
 */
package com.wellelor.happyboy.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.FileBrowseActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.service.PlayBackService2;

import app.music.binding.ContextHolder;
import app.util.AppUtils2;
import app.util.ControlKeyBroadcaster;
import app.util.PlaybackController;
import app.download.DownloadDao;
import app.data.PreferenceIdentity;
import app.data.DownloadItemAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadedActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ServiceConnection {
	private ListView listView;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private DownloadDao database;
	/**
	 * Replaced, not edited, on each reload, and refreshHandler builds its adapter from whatever
	 * list is current.
	 */
	private List<PreferenceIdentity> downloadedList;
	private UpdateReceiver updateReceiver;
	private ContextHolder serviceBinding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.str_downloaded);
		this.setSleepLocked(false);
		listView = new ListView(this);
		this.setContentView(listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		database = new DownloadDao(this);
		downloadedList = database
				.queryTasks("download_state = ? ", "downloaded");
		listView.setAdapter(new DownloadItemAdapter(this, downloadedList));
		updateReceiver = new UpdateReceiver();
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			database.close();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		Intent intent = new Intent();
		try {
			Bundle bundle = new Bundle();
			// Splits on a literal dot, so "song.mp3" gives [song, mp3] and a name with no dot
			// gives one element, the whole name.
			String[] fileName = downloadedList.get(position).getFileName()
					.split("\\.");
			// Longer extensions are cut to three letters, so "flac" becomes "fla".
			String extension = firstThreeChars(fileName[fileName.length - 1]);
			// The opened path is built as FileDownloader2 stores it: the display name plus that
			// short extension, lower-cased.
			String fname = downloadedList.get(position).getName() + "." + extension.toLowerCase();
			if ("txt".equals(extension.trim().toLowerCase())) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", downloadedList.get(position).getName());
                bundle.putString("txtPath", AppUtils2.getDownloadDir(getBaseContext()) + File.separator + fname);
                bundle.putString("txtNames", downloadedList.get(position).getName());
                intent.putExtras(bundle);
				intent.setClass(DownloadedActivity.this,
						LocalBookReadActivity.class);
				startActivity(intent);
			} else if (isAudioExtension(fileName[fileName.length - 1].trim().toLowerCase())) {
				PlaybackController.getInstance().openPath(AppUtils2.getDownloadDir(
						getBaseContext()) + File.separator + fname);
				// The player screen is started one second after the file is handed to the playback
				// controller.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(DownloadedActivity.this,
								AudioPlayerActivity.class);
						intent.putExtra("d_title", downloadedList.get(position)
								.getName());
						DownloadedActivity.this.startActivity(intent);
					}
				}, 1000);
			} else if ("rar".equals(extension.trim().toLowerCase())
					|| "zip".equals(extension.trim().toLowerCase())) {
				bundle.putString("txtPath", AppUtils2.getDownloadDir(
						getBaseContext()) + File.separator + fname);
				intent.putExtra("rename", true);
				intent.putExtras(bundle);
				intent.setClass(DownloadedActivity.this, FileBrowseActivity.class);
				startActivity(intent);
			} else {
				// Any extension not matched above goes to an activity in another package. If that
				// activity is missing, startActivity throws and the catch below shows the install
				// prompt.
				ComponentName comp = new ComponentName(
						"com.wellelor.bookengine",
						"com.wellelor.bookengine.HandBrowseActivity");
				bundle.putString("txtPath", AppUtils2.getDownloadDir(
						getBaseContext()) + File.separator
						+ fname);
				intent.putExtras(bundle);
				intent.setComponent(comp);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure while opening, including a missing target activity, ends in the same
			// install-prompt dialog.
			e.printStackTrace();
			AppUtils2.showNumberDialog(
					getResources().getString(R.string.please_install_byread),
					DownloadedActivity.this);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Captured before the dialog, so the file name used in the delete does not depend on the
		// reloaded list.
		final String name = downloadedList.get(position).getName();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getResources().getString(
				R.string.str_is_delete), name));
		builder.setPositiveButton(R.string.str_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The extension is read before the list is queried again, because position
						// refers to the old list. Here the short lower-cased extension is used, as
						// the file is stored.
						String[] fileName = downloadedList.get(position)
								.getFileName().split("\\.");
						String extension = firstThreeChars(fileName[fileName.length - 1]).toLowerCase();
						// The task row is removed before the query, so the reloaded list no longer
						// has it.
						database.deleteTask(downloadedList.get(position)
								.getName());
						downloadedList = database.queryTasks(
								"download_state = ? ", "downloaded");
						AppUtils2.deleteDownloadFile(DownloadedActivity.this, name + "." + extension);
						refreshHandler.sendEmptyMessage(0);
					}
				});
		builder.setNegativeButton(R.string.dialog_cancle, null);
		builder.create().show();
		// Returning true consumes the long press, so the tap handler does not also run.
		return true;
	}

	/**
	 * Built while the activity is constructed on the main thread, so each message rebinds the list
	 * there.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			listView.setAdapter(new DownloadItemAdapter(DownloadedActivity.this,
					downloadedList));
		};
	};

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume.
		unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Pairs with the binding made in onStart.
		if (serviceBinding != null) {
			PlaybackController.getInstance().unbind(serviceBinding);
			serviceBinding = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wellelor.happy.downloaded");
		registerReceiver(updateReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The returned holder is kept so that onStop unbinds this same binding.
		serviceBinding = PlaybackController.getInstance().bindService(this, this);
	}
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String bookName = intent.getStringExtra("broadcast_bookname");
			// Speech and the reload run on a worker thread, and the adapter is then set through
			// refreshHandler on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ControlKeyBroadcaster.speak(getBaseContext(), 
							bookName + getString(R.string.str_downloaded), 0);
					downloadedList = database.queryTasks(
							"download_state = ? ", "downloaded");
					DownloadedActivity.this.refreshHandler.sendEmptyMessage(0);
				}
			}).start();

		}
	}
	/**
	 * Compared as exact lower-case strings, and the caller trims and lower-cases before asking.
	 */
	private static final String[] audioExtensions = {"mp3", "ogg", "aac", "wma",
		"m4a", "flac"};

	private boolean isAudioExtension(String ex) {
	    if (ex == null) return false;
	    for (String e : audioExtensions)
	        if (e.equals(ex))
	            return true;
	    return false;
	}
	
	
	/**
	 * Strings of three characters or fewer come back unchanged, such as "txt", while "jpeg"
	 * becomes "jpe".
	 */
	private String firstThreeChars(String s) {
	    if (s.length() > 3) {
	        return s.substring(0, 3);
	    }
	    return s;
	}
	@Override
	public void onMenuItemSelected(int itemId) {
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    // Stores the service interface on the shared PlaybackController instance, and it is
	    // cleared again on disconnect.
	    PlaybackController.getInstance().service = PlayBackService2.Stub.asInterface(service);
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    PlaybackController.getInstance().service = null;        
	}
}
