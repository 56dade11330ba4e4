/*
 * Shows a list of ShowBean items titled after the RadioDirBean passed under "data", and plays from
 * the one the user taps. setupDir reads the bean and sets the title. The layout and list are then
 * bound to an inner adapter that reads the shows field directly. A click converts every show into
 * a ChannelSubItem, in list order, and passes the whole list to PlaybackController's playListAt
 * along with the clicked position.
 */
package com.wellelor.happyboy.activities.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.beans.RadioDirBean;
import com.wellelor.happyboy.beans.ShowBean;
import com.wellelor.happyboy.util.ChannelSubItem;

import app.util.PlaybackController;

import java.util.ArrayList;

public class SelectPlayActivity extends BaseActivity implements OnItemClickListener{

	/**
	 * Read from the "data" extra; it must hold a RadioDirBean, because the title is taken from it
	 * straight away.
	 */
	private RadioDirBean dir;

	private LayoutInflater inflater;
	
	private ListView listView;

	PlayListAdapter adapter;
	
	/**
	 * Read directly by the adapter, and converted item by item when a row is clicked; adapter rows
	 * and this list share the same order.
	 */
	ArrayList<ShowBean> shows=new ArrayList<ShowBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupDir();
		setContentView(R.layout.voice_world_layout);
		listView=(ListView) findViewById(R.id.include_listview);
		adapter=new PlayListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Assigned after setAdapter, but getView only runs at layout time, after onCreate returns,
		// so inflater is set before it is used.
		inflater = LayoutInflater.from(getActivity());
	}

	private void setupDir() {
		dir=(RadioDirBean) getIntent().getSerializableExtra("data");
		setTitle(dir.getTitle());
	}

	/**
	 * A non-static inner class, so it can read the activity's shows and inflater without holding
	 * its own copies.
	 */
	class PlayListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shows.size();
		}

		@Override
		public Object getItem(int position) {
			return shows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlayListViewHolder holder;
			if (convertView == null) {
				holder = new PlayListViewHolder();
				convertView = inflater.inflate(R.layout.costom_textview, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.costom_content_textview);
				convertView.setTag(holder);
			} else {
				holder = (PlayListViewHolder) convertView.getTag();
			}
			// getItem returns Object, so the item is cast back to ShowBean to read its title.
			ShowBean item = (ShowBean) getItem(position);
			holder.title.setText(item.getTitle());
			return convertView;
		}

		class PlayListViewHolder {

			TextView title;
		}
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the whole list is handed to the player, starting at the clicked item
		ArrayList<ChannelSubItem> shows = new ArrayList<ChannelSubItem>();
		// The local list shadows the field, so this.shows refers to the source data. For example,
		// tapping the third of five rows builds five items and passes position 2, so playback
		// starts at the third one.
		for (int i = 0; i < this.shows.size(); i++) {
			ChannelSubItem play = new ChannelSubItem();
			// Each show's URL becomes the playable link, and its title is carried over unchanged.
			play.setLink(this.shows.get(i).getUrl());
			play.setTitle(this.shows.get(i).getTitle());
			// Every converted item is marked both locked and loaded before it is handed to the
			// player.
			play.setLocked(true);
			play.setLoaded(true);
			shows.add(play);
		}
		PlaybackController.getInstance().playListAt(getApplicationContext(),
				shows, position);
	}
}
