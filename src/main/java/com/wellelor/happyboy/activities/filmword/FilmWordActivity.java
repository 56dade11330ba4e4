/*
 * Shows a fixed menu whose rows come from the film_subtitle string array, and opens a screen
 * chosen by row position. Position 0 opens SubDetailActivity and 1 opens LocalVideoActivity.
 * Position 2 opens the favorites screen, or the login screen when UserSettings.userInfo holds no
 * user with a non-empty id. The mapping depends on the array's order, and any further position
 * opens nothing.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 影词活动页面
 */
public class FilmWordActivity extends BaseActivity {
	@Override
	public void onMenuItemSelected(int menuId) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_word);
		setTitle(R.string.film_word);
		String[] subTitles = getResources().getStringArray(R.array.film_subtitle);
		ListView listView = (ListView) findViewById(R.id.common_list_view);
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// Each title goes under key subTitle, the only key the SimpleAdapter binds to
		// costom_content_textview.
		for (String subTitle : subTitles) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("subTitle", subTitle);
			items.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.costom_textview, new String[] { "subTitle" },
				new int[] { R.id.costom_content_textview });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			switch (position) {
			case 0:
				intent = new Intent(FilmWordActivity.this, SubDetailActivity.class);
				break;
			case 1:
				intent = new Intent(FilmWordActivity.this, LocalVideoActivity.class);
				break;
			case 2:
				UserInfoBean userInfo = UserSettings.userInfo;
				// The login check guards favorites, whose requests read the user id and password
				// from UserSettings.userInfo.
				if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
					intent = new Intent(FilmWordActivity.this, UserLoginActivity.class);
				} else {
					intent = new Intent(FilmWordActivity.this, FilmFavoritesActivity.class);
				}
				break;

			default:
				break;
			}
			// Positions past 2 leave intent null, so the tap is ignored.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};
}
