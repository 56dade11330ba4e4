/*
 * Shows counts of all music, local folders and recently played tracks on three buttons. It can
 * rescan external storage and report how many songs were added or removed. messageHandler turns
 * messages 0 to 2 into button labels and message 3 into a scan report. That report compares
 * musicCount, taken before the scan, with a fresh count. The receiver lives from onStart to onStop
 * and the content observer from onCreate to onDestroy.
 */
package com.wellelor.happyboy.activities.music.local;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.database2.RecentlyDatabase;
import app.dialog.BaseDialog;
import app.dialog.InputDialog;
import app.util.PlaybackController;
import app.util.PrefsHelper;

public class LocalMusicActivity extends BaseActivity
{
	private Button allMusicSumButton;
	private Button localAlbumButton;
	private Button recentlyMusicButton;
	/**
	 * Taken when a scan starts, either in scanMusicLibrary or on the scanner-started broadcast;
	 * message 3 subtracts the post-scan count from it.
	 */
	private int musicCount; // 扫描前的歌曲总数
	private int previousCount; // 扫描后的歌曲总数
	/**
	 * Null until the first scan; message 3 cancels it.
	 */
	private AlertDialog scanDialog; // 扫描的对话框
	private MediaChangeObserver mediaChangeObserver;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the activity, and messages sent from scan callbacks update the labels there.
	 */
	private Handler messageHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			int ablumCount;
			switch (msg.what)
			{
			case 0: // 全部歌曲
				String allMusicTitle = String.format(getResources().getString(R.string.all_music_sum), msg.arg1);
				allMusicSumButton.setText(allMusicTitle);
				break;
			case 1: // 本地专辑
				ablumCount = msg.arg1;
				String localAblum = String.format(getResources().getString(R.string.local_album), ablumCount);
				localAlbumButton.setText(localAblum);
				break;

			case 2: // 最近播放
				int recentCount = msg.arg1;
				String recentlyplay = String.format(getResources().getString(R.string.recently_play), recentCount);
				recentlyMusicButton.setText(recentlyplay);
				break;
			case 3: // 扫描完毕
				// The difference is the count before the scan minus the count after it: 10 before
				// and 13 after gives -3, which notifySongCountChange reports as 3 added.
				int newTotal = queryMusicTotal();
				previousCount = newTotal;
				int diffCount = musicCount - previousCount; // 扫描前后的差值
				notifySongCountChange(diffCount);
				// Message 3 is sent both by the scan callback and by the scanner-finished
				// broadcast; whichever arrives recounts, reports and cancels the dialog if one
				// exists.
				if (scanDialog != null)
					scanDialog.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Must run after setContentView, because the ids are looked up in the inflated layout, and
	 * before any count message reaches the handler.
	 */
	private void bindButtons()
	{
		allMusicSumButton = (Button) findViewById(R.id.all_music_sum);
		localAlbumButton = (Button) findViewById(R.id.local_album);
		recentlyMusicButton = (Button) findViewById(R.id.recently_music);
	}

	/**
	 * Takes the pre-scan count when a media scanner run starts and posts message 3 when it
	 * finishes; the mount and eject actions in the filter match neither check and do nothing.
	 */
	private BroadcastReceiver mediaScanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action))
			{
				musicCount = queryMusicCount();
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action))
			{
				messageHandler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * Counts every external audio row whose size reaches the filter preference. Unlike
	 * AllMusicActvity, it does not require is_music, and a null cursor counts as 0.
	 */
	private int queryMusicCount()
	{
		// 查询所有的音乐;
		Cursor c = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]
				{ AudioColumns.TITLE, AudioColumns.DURATION, AudioColumns.ARTIST, BaseColumns._ID, AudioColumns.SIZE, AudioColumns.DISPLAY_NAME },
                AudioColumns.SIZE +" >= '"+ PrefsHelper.getFilterSize(getApplicationContext())+"'", null, null);
        int count = 0;
		if (c != null)
		{
            // 获取当前查询到的总的音乐数;
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/**
	 * Runs the same query as queryMusicCount, so before and after counts use the same size filter
	 * and can be compared directly.
	 */
	private int queryMusicTotal()
	{
        // 查询所有的音乐;
        Cursor c = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]
                        { AudioColumns.TITLE, AudioColumns.DURATION, AudioColumns.ARTIST, BaseColumns._ID, AudioColumns.SIZE, AudioColumns.DISPLAY_NAME },
                AudioColumns.SIZE +" >= '"+ PrefsHelper.getFilterSize(getApplicationContext())+"'", null, null);
        int count = 0;
        if (c != null)
        {
            // 获取当前查询到的总的音乐数;
            count = c.getCount();
            c.close();
        }
        return count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.str_local_music);
		setContentView(R.layout.local_music_layout);
		bindButtons();
		rescanMusicLibrary();
		// 媒体库变化时重新加载音乐列表;
        mediaChangeObserver = new MediaChangeObserver(new Handler());
        // Passing true also reports changes to descendant URIs, and each change reruns
        // rescanMusicLibrary on the thread of the Handler passed in.
        getContentResolver().registerContentObserver(Audio.Media.EXTERNAL_CONTENT_URI, true, mediaChangeObserver);
    }

	@Override
	public void onDestroy()
	{
		getContentResolver().unregisterContentObserver(mediaChangeObserver);
		super.onDestroy();
	}


    /**
     * Asks for a search text and opens AllMusicActvity with source_key 2; an empty text there
     * lists all music under a fixed title.
     */
    public void onSearch(View v){
        final InputDialog dialog = new InputDialog(this);
        dialog.setTitle("提示");
        dialog.setHint(getString(R.string.str_search_title));
        dialog.setConfirmText(getString(R.string.search));
        dialog.setButtonListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                Intent allMusicIntent = new Intent(getApplicationContext(), AllMusicActvity.class);
                allMusicIntent.putExtra("source_key", 2);
                allMusicIntent.putExtra("search_key", dialog.getText());
                startActivity(allMusicIntent);
            }

            @Override
            public void onNegativeClick(View v) {

            }
        });
        dialog.show();
    }


	@Override
	public void onStart()
	{
		super.onStart();
        // Scanner broadcasts carry a file URI, and a filter with no data scheme would not match
        // them, hence addDataScheme("file").
        IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        f.addAction(Intent.ACTION_MEDIA_EJECT);
		f.addDataScheme("file");
		registerReceiver(mediaScanReceiver, f);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unregisterReceiver(mediaScanReceiver);
	}

	private void notifySongCountChange(int diffCount)
	{
		// Zero or a negative difference means the count grew or held, shown as an increase: -3
		// gives 3 added and 0 gives 0 added. A positive difference is shown as a decrease.
		if (diffCount <= 0)
		{
			Toast.makeText(this, "共增加" + Math.abs(diffCount) + "首歌曲", Toast.LENGTH_LONG).show();
		} else
		{
			Toast.makeText(this, "共减少" + Math.abs(diffCount) + "首歌曲", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 扫描音乐库;
	 */
	private void scanMusicLibrary()
	{
        // 首先获取音乐数量，然后再进行扫描;
        musicCount = queryMusicCount();
        // 扫描外部存储;
        MediaScannerConnection
                .scanFile(
                        this,
                        new String[]
                                { Environment.getExternalStorageDirectory().getAbsolutePath() },
                        null, new MediaScannerConnection.OnScanCompletedListener()
                        {

                            // Only posts message 3, leaving the counting and UI work to
                            // messageHandler.
                            @Override
                            public void onScanCompleted(String path, Uri uri)
                            {
                                // 扫描完成后统计歌曲数量的变化;
                                messageHandler.sendEmptyMessage(3);

                            }
                        });
        // The dialog has no buttons; it stays until message 3 cancels it or the user dismisses it,
        // and each new scan replaces scanDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.str_scan_sd);
        scanDialog = builder.create();
        scanDialog.show();
    }

	@Override
	public void onMenuItemSelected(int id)
	{
	}

	public void onAllMusic(View v)
	{
		Intent allMusicIntent = new Intent(getApplicationContext(), AllMusicActvity.class);
		startActivity(allMusicIntent);
	}

	public void onLocalAlbum(View v)
	{
		Intent ablumIntent = new Intent(getApplicationContext(), AblumActivity.class);
		startActivity(ablumIntent);
	}

	public void onRecentlyMusic(View v)
	{
		Intent recentIntent = new Intent(getApplicationContext(), RecentlyActivity.class);
		startActivity(recentIntent);
	}

	public void onRefresh(View v)
	{
		scanMusicLibrary();
	}

	/*  =====================================================
     *      监听媒体库的变化;
     *  =====================================================
     * */
    private class MediaChangeObserver extends ContentObserver{
        public MediaChangeObserver(Handler handler){
            super(handler);
        }

        /**
         * Every media store change reruns rescanMusicLibrary, which re-queries all three counts;
         * selfChange is ignored.
         */
        @Override
        public void onChange(boolean selfChange) {
            rescanMusicLibrary();
            super.onChange(selfChange);
        }
    }

    /**
     * Passes messageHandler so the resulting counts can reach the buttons as messages 0 to 2
     * (2, the recently played count, is sent from here).
     */
    private void rescanMusicLibrary(){
        PlaybackController.getInstance().scanMusic(this.getApplicationContext(), this.messageHandler);
        RecentlyDatabase recentDb = new RecentlyDatabase(this);
        // count(*) always returns one row, so moveToFirst and getInt(0) need no check for an empty
        // result.
        Cursor recent = recentDb.getReadableDatabase().rawQuery("select count(*) from recently_info", null);
        recent.moveToFirst();
        messageHandler.obtainMessage(2, recent.getInt(0), 0).sendToTarget();
        recent.close();
        recentDb.close();
    }
}
