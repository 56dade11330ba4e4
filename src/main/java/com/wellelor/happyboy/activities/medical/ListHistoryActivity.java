/*
 * Shows the case histories fetched from the SOAP method GetCaseHistoryList, either the signed-in
 * user's own (type 0) or, for any other type, a request sent with empty credentials. onCreate
 * reads the type, binds an ArrayAdapter to historyTexts and calls loadHistory. A successful load
 * replaces histories with the parsed beans, and updateList rebuilds the display strings through
 * refreshList. Both lists are filled in the same order with no header row, so a tapped row
 * position picks the matching bean. Coming back from the detail screen with request code 2 and
 * result code 4 reloads the list.
 */
package com.wellelor.happyboy.activities.medical;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.MedicalBean;
import com.wellelor.happyboy.parser.MedicalParser;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

public class ListHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * One display string per bean in histories, at the same index; the adapter holds this exact
	 * list, so it is cleared and refilled in place rather than reassigned.
	 */
	ArrayList<String> historyTexts;
	/**
	 * Null until the first successful load; each load replaces the whole list.
	 */
	ArrayList<MedicalBean> histories;
	ArrayAdapter<String> adapter;

	/**
	 * 0 sends the stored user's credentials and opens DetailsInfoListActivity on tap; any other
	 * value sends empty credentials and opens OpenInfoListActivity.
	 */
	private int medicalType;
	/**
	 * Holds only the most recent load, so onDestroy can cancel it; each loadHistory call
	 * overwrites it.
	 */
	private SoapRetryTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("已创建病历");
		Intent intent = getIntent();
		// An absent extra yields 0, which is the user's own histories.
		medicalType = intent.getIntExtra("KEY_MEDICAL_TYPE", 0);
		Log.w("TAG", "TYPE :: " + medicalType);
		historyTexts = new ArrayList<String>();
		setContentView(R.layout.include_list);
		ListView listView = findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		adapter = new ArrayAdapter<String>(this, R.layout.include_textview,
				historyTexts);
		listView.setAdapter(adapter);
		loadHistory();
	}
    /**
     * 加载病历
     */
	private void loadHistory() {
		loadTask = new SoapRetryTask(ListHistoryActivity.this,
				new SoapCallback() {


					@Override
					public void onSuccess(SoapObject response) {
						// The string form of the "Results" property goes to
						// MedicalParser.getMedical, and the list it returns is cast to ArrayList.
						Object result = response.getProperty("Results");
						histories = (ArrayList<MedicalBean>) new MedicalParser()
								.getMedical(result.toString());
						refreshList(ListHistoryActivity.this);
					}

					@Override
					public void onFailure(String msg) {

					}
				});

		// 执行服务
		SoapObject request = loadTask.newRequest("GetCaseHistoryList");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		// For example, type 1 sends UserId "" and Passwd "" instead of the stored values.
		if (medicalType == 0) {
			request.addProperty("UserId", UserSettings.userInfo.getUserId());
			request.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		} else {
			request.addProperty("UserId", "");
			request.addProperty("Passwd", "");
		}
		loadTask.execute(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the startActivityForResult call in onItemClick; only result code
		// 4 from that screen triggers a reload.
		if (requestCode == 2) {
			if (resultCode == 4) {
				loadHistory();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateList() {
		// Clearing first keeps a reload from appending a second copy of every row.
		historyTexts.clear();
		for (MedicalBean bean : histories) {
			historyTexts.add(bean.toString());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes histories directly because updateList adds the strings in bean
		// order.
		if (medicalType == 0) {
			Intent intent = new Intent(this, DetailsInfoListActivity.class);
			intent.putExtra("KEY_MEDICAL_TYPE", medicalType);
			intent.putExtra("keyDetailsInfo", histories.get(position));
			// Started for a result so that result code 4 can refresh this list on return.
			startActivityForResult(intent, 2);
		} else {
			Intent intent = new Intent(this, OpenInfoListActivity.class);
			intent.putExtra("KEY_MEDICAL_TYPE", medicalType);
			intent.putExtra("keyDetailsInfo", histories.get(position));
			startActivity(intent);
		}

	}

	/**
	 * Static bridge that the anonymous success callback uses to rebuild the rows.
	 */
	static void refreshList(ListHistoryActivity self) {
		self.updateList();
	}

	@Override
	public void onMenuItemSelected(int itemId) {

	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// Cancels a load that is still running, so its callback does not update this screen
			// after it is destroyed.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

}
