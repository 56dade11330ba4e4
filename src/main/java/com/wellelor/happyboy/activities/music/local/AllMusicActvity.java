/*
 * Shows music from the device media store in a list and plays the tapped track. onCreate builds an
 * empty adapter and starts loader 0. onCreateLoader builds the query from the launching Intent:
 * all music, one folder, or a name search. onLoadFinished hands the cursor to the adapter and
 * keeps it in musicCursor. A tap turns that cursor into an id queue for PlaybackController.
 */
package com.wellelor.happyboy.activities.music.local;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.adapter.AllMusicAdapter;

import app.database2.RecentlyDatabase;
import app.util.PlaybackController;
import app.util.PrefsHelper;

import java.util.ArrayList;

public class AllMusicActvity extends MusicBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{

	private ListView musicListView; // 全部歌曲View
	private AllMusicAdapter musicAdapter; // 全部歌曲适配器
	private RecentlyDatabase recentlyDbHelper;
	/**
	 * Last cursor delivered by the loader; onItemClick builds the play queue from it and onDestroy
	 * closes it.
	 */
	private Cursor musicCursor;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		//返回Loader的Cursor参数;
		if (data == null)
		{
			return;
		}
		musicAdapter.cacheColumnIndices(data);
		if (!data.isClosed())
		{
			musicAdapter.changeCursor(data);
			setCursor(data);
			musicCursor = data;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_world_layout);
		setTitle(R.string.all_music);
        musicListView = (ListView) this.findViewById(R.id.include_listview);
        // The adapter starts with a null cursor and empty from/to arrays, so no rows appear until
        // onLoadFinished swaps a cursor in.
        musicAdapter = new AllMusicAdapter(this.getApplicationContext(), R.layout.all_music_item, null, new String[] {},
                new int[] {},0);
        musicListView.setAdapter(musicAdapter);
        musicListView.setOnItemClickListener(this);
        recentlyDbHelper = new RecentlyDatabase(this);
        attachItemLongClick(musicListView);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
        //创建加载器来存储音乐播放列表;
		Intent intent = getIntent();
		String[] projection = new String[]
		{ BaseColumns._ID, AudioColumns.TITLE, AudioColumns.ALBUM, AudioColumns.ARTIST, AudioColumns.DURATION, AudioColumns.SIZE, AudioColumns.DATA,AudioColumns.DISPLAY_NAME };

		// The base filter keeps music rows whose size is at least the preference value; a filter
		// of 1024 gives "is_music=1 AND _size >= '1024'", with the value quoted as text.
		StringBuilder where = new StringBuilder();
		ArrayList<String> selectionArgs = new ArrayList<String>();
		where.append(AudioColumns.IS_MUSIC + "=1");
        //添加文件大小过滤;
        where.append(" AND " + AudioColumns.SIZE +" >= '"+PrefsHelper.getFilterSize(getApplicationContext())+"'");
		if(intent != null)
		{
			// source_key 1 comes from AblumActivity with a folder path and 2 from
			// LocalMusicActivity's search dialog; any other value, including the -1 default, adds
			// no filter.
			int requestSource = intent.getIntExtra("source_key", -1);
			switch (requestSource)
			{
			case 1:
				String albumPath = intent.getStringExtra("ablum_key");
				if (albumPath != null)
				{
					where.append(" AND " + AudioColumns.DATA + " like ?");
					// The trailing % matches every file under the folder, so "/sdcard/Music"
					// becomes the bound argument "/sdcard/Music%".
					selectionArgs.add(albumPath + "%");
				}
				break;
			case 2:
				String searchStr = intent.getStringExtra("search_key");
				if (!TextUtils.isEmpty(searchStr))
				{
					setTitle(searchStr);
                    where.append(" AND " + AudioColumns.DISPLAY_NAME + " like ?");
                    // Matches the text anywhere in the display name: "love" becomes "%love%".
                    selectionArgs.add("%" + searchStr + "%");
				}else{
					setTitle("搜索结果");
				}
			default:
				break;
			}
		}else{
            where.append(" AND " + AudioColumns.DISPLAY_NAME + " <> ''");
        }
		// selectionArgs is added to only together with a ?, so the argument count always matches
		// the placeholders, and it becomes null when there are none. Rows sort by display name
		// using localized collation.
		CursorLoader loader = new CursorLoader(getApplicationContext(), Audio.Media.EXTERNAL_CONTENT_URI, projection,
				where.toString(), selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]),
				AudioColumns.DISPLAY_NAME + " COLLATE LOCALIZED asc");
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if (musicAdapter != null)
			musicAdapter.changeCursor(null);
	}

	@Override
	protected void onDestroy()
	{
		if (musicCursor != null && !musicCursor.isClosed())
		{
			musicCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        startActivity(intent);
		// The whole cursor becomes the queue and the tapped list position is its start index,
		// which relies on list rows and cursor rows sharing one order.
		long[] newList = PlaybackController.getInstance().toIds(musicCursor);
		PlaybackController.getInstance().playIds(this.getApplicationContext(), newList, position, false);
		// The id at the tapped position and the controller's current title go into recently_info
		// only when the helper reports that title as new. The player broadcast is sent only in
		// that case.
		if(recentlyDbHelper.isNewTitle(PlaybackController.getInstance().getLocalTrackTitle()))
        {
            SQLiteDatabase db = recentlyDbHelper.getReadableDatabase();
            db.execSQL("insert into recently_info(m_id,title) values (?,?)",
                    new Object[] {newList[position],  PlaybackController.getInstance().getLocalTrackTitle()});
            db.close();
            PlaybackController.getInstance().sendPlayerBroadcast(this.getApplicationContext());
        }
	}

}
