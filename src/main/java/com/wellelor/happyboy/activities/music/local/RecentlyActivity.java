/*
 * Shows the recently played list stored in RecentlyDatabase and lets the user play or delete its
 * entries. loadRecords reads every row of recently_info into three parallel lists that share one
 * index per row: titles for the adapter, mediaIds for playback and recordIds for deletion. A tap
 * opens the player screen and hands all media ids plus the tapped position to PlaybackController.
 * A long press offers deleting one entry or all of them, removing rows from the database and the
 * lists together.
 */
package com.wellelor.happyboy.activities.music.local;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;

import app.database2.RecentlyDatabase;
import app.util.PlaybackController;
import app.ui.ToastUtil;
import app.util.DialogHelper;

import java.util.ArrayList;

import download.StringListAdapter;

public class RecentlyActivity extends MusicBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private RecentlyDatabase dbHelper;
	private ArrayList<String> titles;
	private ArrayList<Long> mediaIds;
	private ListView listView;
	private StringListAdapter adapter;
	private ArrayList<Integer> recordIds=new ArrayList<Integer>();
	public void loadRecords(){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// The column order here fixes the getter indexes below: 0 is _id, 1 is m_id and 2 is
		// title. With no ORDER BY, rows come in the database's own order.
		Cursor cursor=db.rawQuery("select _id,m_id,title from recently_info ", null);
		titles=new ArrayList<String>();
		mediaIds=new ArrayList<Long>();
		while(cursor.moveToNext()){
			mediaIds.add(cursor.getLong(1));
			titles.add(cursor.getString(2));
			recordIds.add(cursor.getInt(0));
		}
		cursor.close();
		db.close();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_world_layout);
		setTitle("最近播放");
		listView=(ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		dbHelper=new RecentlyDatabase(this);
		loadRecords();
		adapter=new StringListAdapter(this, titles);
		listView.setAdapter(adapter);
		// The activity itself answers long presses, with its own one-or-all delete dialog.
		listView.setOnItemLongClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(this, AudioPlayerActivity.class));
		// Copies mediaIds into an array in list order, so the array index matches the tapped row;
		// e.g. with ids [7, 3, 9] and row 1 tapped, playIds receives {7, 3, 9} and 1.
		long[] idss=new long[mediaIds.size()];
		for(int i=0;i<mediaIds.size();i++){
			idss[i]=mediaIds.get(i);
		}
		PlaybackController.getInstance().playIds(getApplicationContext(), idss, position, false);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		DialogHelper.createListDialog(this, "请选择", new String[]{"删除当前","全部删除"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int itemId) {
				// Item 0 deletes only the pressed entry; any other item deletes all entries.
				if(itemId==0){
					DialogHelper.createSimpleDialog(getActivity(), null, "确定删除当前选择吗？", "删除", "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The database row is deleted by its _id, then the same
									// position is removed from all three lists so they stay
									// aligned before the adapter is notified.
									dbHelper.deleteById(recordIds.get(position));
									recordIds.remove(position);
									titles.remove(position);
									mediaIds.remove(position);
									ToastUtil.showMessage(getApplicationContext(), "已删除");
									adapter.notifyDataSetChanged();
								}
							}, null).show();
				}else{
					DialogHelper.createSimpleDialog(getActivity(), null, "确定删除全部吗？", "删除", "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each stored _id is deleted one by one before the three lists are
							// cleared.
							for(int i=0;i<mediaIds.size();i++){
								dbHelper.deleteById(recordIds.get(i));
							}
							recordIds.clear();
							titles.clear();
							mediaIds.clear();
							ToastUtil.showMessage(getApplicationContext(), "已删除");
							adapter.notifyDataSetChanged();
						}
					}, null).show();
				}
			}
		});
		return true;
	}
}
