/*
 * Shows the book store menu from the book_store string array and starts a screen for the tapped
 * row. Row 0 opens the online book sources. Rows 1 and 2 open history and the bookcase only when
 * the cached user info has a non-empty user id, and send anyone else to login. The row-to-screen
 * mapping depends on the array's order.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

public class BookStoreActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Row labels; their order must match the cases in onItemClick.
	 */
	private String[] menuItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuItems = getResources().getStringArray(R.array.book_store);
		setContentView(R.layout.include_list);
		ListView listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.include_textview, menuItems));
		this.setTitle(R.string.str_onlinestore);
		this.setSleepLocked(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Any other position leaves intent null, so nothing starts.
		switch (position) {
		case 0:
			intent = new Intent(this, OnlineBookSourceActivity.class);
			break;
		case 1:
			if (UserSettings.userInfo!=null&&!TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
				intent = new Intent(this, HistoryActivity.class);
			}else {
				intent = new Intent(this, UserLoginActivity.class);
			}
			break;
		case 2:
			if (UserSettings.userInfo!=null&&!TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
				intent = new Intent(this, BookCaseActivity.class);
			}else {
				intent = new Intent(this, UserLoginActivity.class);
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onMenuItemSelected(int id) {		
	}
}
