/*
 * Lists the folders held by PlaybackController under their last path segment and, when one is
 * tapped, opens AllMusicActvity with source_key 1 and that folder path. The click handler reads
 * the folder list again, so positions line up only while that list is unchanged.
 */
package com.wellelor.happyboy.activities.music.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.data.MainMenuAdapter;
import app.util.PlaybackController;

import java.util.ArrayList;

public class AblumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView albumListView;

	private void loadAlbumNames() {

		albumListView = (ListView) findViewById(R.id.include_listview);
		
		ArrayList<String> paths = PlaybackController.getInstance().getPaths();
        String[] albums = new String[paths.size()];
        // Keeps the text after the last slash, so "/sdcard/Music/Rock" gives "Rock"; a path made
        // only of slashes splits to an empty array and leaves its entry null.
        for (int i = 0; i < paths.size(); i++) {
            String[] as = paths.get(i).split("/");
            if(as.length >= 1)
            	albums[i] = as[as.length - 1];
        }

        albumListView.setAdapter(new MainMenuAdapter(this, albums));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_world_layout);
		setTitle(R.string.local_ablum);
		loadAlbumNames();
		bindItemClick();
	}

	@Override
	public void onMenuItemSelected(int id) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent allMusicIntent = new Intent(this, AllMusicActvity.class);
		allMusicIntent.putExtra("source_key", 1);
		int lastItem = PlaybackController.getInstance().getPaths().size();
		// A position equal to the path count is moved back by one, so with 3 paths position 3
		// becomes index 2 and get() stays in range.
		position = position == lastItem ? lastItem - 1 : position;
		allMusicIntent.putExtra("ablum_key",
				PlaybackController.getInstance().getPaths().get(position));
		startActivity(allMusicIntent);
	}
	
	private void bindItemClick()
	{
		albumListView.setOnItemClickListener(this);
	}

}
