/*
 * Shows the entries of R.array.medical_main as a menu and opens a screen for the tapped row. Row 0
 * opens AddEditActivity in "NewCaseHistory" mode. Rows 1 and 2 both open ListHistoryActivity,
 * passing KEY_MEDICAL_TYPE 0 or 1 to pick the list's request and detail screen.
 */
package com.wellelor.happyboy.activities.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

/**
 * 患者病历
 *
 */
public class MedicalMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("病历");
		String[] texts = getResources().getStringArray(R.array.medical_main);
		setContentView(R.layout.include_list);
		ListView listView = findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.include_textview, texts));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// These cases depend on the row order of R.array.medical_main; reordering that array
		// changes which screen each row opens.
		switch (position) {
		case 0:
			intent.putExtra("KEY_ADD_OR_ALTER", "NewCaseHistory");
			intent.setClass(this, AddEditActivity.class);
			break;
		case 1:
			intent.putExtra("KEY_MEDICAL_TYPE", 0);
			intent.setClass(this, ListHistoryActivity.class);
			break;
		case 2:
			// Type 1 makes ListHistoryActivity send empty credentials and open
			// OpenInfoListActivity on tap.
			intent.putExtra("KEY_MEDICAL_TYPE", 1);
			intent.setClass(this, ListHistoryActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onMenuItemSelected(int itemId) {

	}
}
