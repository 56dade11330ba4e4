/*
 * Shows the signed-in user's cloud memos as a list of titles, with an "add" button as a header
 * row. loadMemos fetches the memos over SOAP into memos. refreshTitles then rebuilds the parallel
 * titles list that backs the adapter. A tap opens MemoEditActivity with the chosen memo, and a
 * long press asks to confirm, then deletes the memo on the server and in the local list. Loading
 * runs from both onCreate and onResume, so the list refreshes after returning from the editor.
 */
package com.wellelor.happyboy.activities.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.parser.CloudMemoParser;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.ToastUtils;

import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/*
 * MemoActivity.java
 * 
 * Purpose: 云便签列表界面
 */
public class MemoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	// 云便签集合
	private List<CloudMemoBean> memos;
	/**
	 * Kept in the same order as memos, and it is the exact list the adapter was built on.
	 */
	private List<String> titles;

	private ArrayAdapter<String> adapter;

	/**
	 * 删除云便签
	 */
	private void deleteMemo(final CloudMemoBean memoBean) {
		SoapRetryTask task = new SoapRetryTask(MemoActivity.this,
				new SoapCallback() {

					@Override
					public void onSuccess(SoapObject result) {
						// On success, the deleted memo is removed locally without reloading,
						// relying on the same object instance taken from memos.
						memos.remove(memoBean);
						refreshTitles();

					}

					@Override
					public void onFailure(String message) {
						ToastUtils.showShortToast(getApplicationContext(),
								message);
					}
				});
		// The current user's password is set on the bean before it is serialized, so the whole
		// bean, password included, goes out as StrJson.
		memoBean.setPasswd(UserSettings.getUserInfo(this).getPasswd());
		
		SoapObject soapObject = task.newRequest("DeleteCloudNote");
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		soapObject.addProperty("StrJson", JsonUtils.toJson(memoBean));
		Log.d("Service", soapObject.getName());
		task.execute(soapObject);
	}

	/**
	 * 加载云便签
	 */
	private void loadMemos() {
		SoapRetryTask task = new SoapRetryTask(MemoActivity.this,
				new SoapCallback() {

					@Override
					public void onSuccess(SoapObject result) {
						String json = result.getProperty("StrJson").toString();
						// An empty StrJson leaves the previous list untouched instead of clearing
						// it.
						if (!TextUtils.isEmpty(json)) {
							CloudMemoParser memoParser = new CloudMemoParser();
							memos = memoParser.getUserInfo(json);
							refreshTitles();
						}

					}

					@Override
					public void onFailure(String message) {
						ToastUtils.showShortToast(getApplicationContext(),
								message);
					}
				});
		SoapObject soapObject = task.newRequest("GetCloudNote");
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		soapObject.addProperty("UserId", UserSettings.getUserInfo(this)
				.getUserId());
		soapObject.addProperty("Passwd", UserSettings.getUserInfo(this)
				.getPasswd());
		Log.d("Service", soapObject.getName());
		task.execute(soapObject);
	}

	/**
	 * 刷新便签标题
	 */
	private void refreshTitles() {
		// The list is cleared and refilled instead of replaced, because the adapter keeps a
		// reference to this instance.
		titles.clear();
		for (CloudMemoBean memoBean : memos) {
			titles.add(AppUtils2.stripAuthor(memoBean.getTitle()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_list);
		ListView listView = (ListView) findViewById(R.id.include_listview);
		setTitle(R.string.str_cloud_memo);
		setSleepLocked(false);
		// 初始化资源
		titles = new ArrayList<String>();

		// The adapter is created before any memos exist and only reflects data once refreshTitles
		// calls notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this,
				R.layout.include_textview, titles);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// 用于添加新便签
		Button addBtn = (Button) LayoutInflater.from(this).inflate(
				R.layout.button, null);
		addBtn.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addBtn.setText("添加便签");
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemoActivity.this,
						MemoEditActivity.class);
				startActivity(intent);
			}
		});
		// The header must be added before setAdapter, and it shifts every data row down by one
		// position.
		listView.addHeaderView(addBtn);

		listView.setAdapter(adapter);
		// Without a user id, the login screen opens and this activity closes before any load
		// starts.
		if (UserSettings.getUserInfo(getContext()) == null
				|| TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		loadMemos();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MemoActivity.this, MemoEditActivity.class);
		// Subtracts 1 for the header row: tapping the first memo gives position 1, which is index
		// 0.
		intent.putExtra("keyContent", memos.get(position - 1));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CloudMemoBean memo = memos.get(position - 1);
		builder.setMessage(String.format(getResources().getString(
				R.string.str_is_delete), AppUtils2.stripAuthor(memo
				.getTitle())));
		builder.setPositiveButton(R.string.str_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMemo(memo);

					}
				});
		builder.setNegativeButton(R.string.dialog_cancle, null);
		builder.create().show();
		// Returning true consumes the long press, so a normal click does not also fire.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so a fresh start triggers two loads.
		loadMemos();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMenuItemSelected(int index) {

	}

}
