/*
 * Fetches the list of radio station types from a remote service, shows them in a list, and lets
 * the user open a type or search by keyword. onCreate binds the views, routes both the search
 * button and the keyboard search action to searchOnClick, and then calls loadTypes. loadTypes
 * sends a JSON request and handles the encrypted reply. The reply is decoded, decrypted with the
 * key from BaoyiLibUtils and parsed into RadioByTypeBean objects, which are appended to types. The
 * adapter reads that same list, so notifying it is enough to show the new rows. A row click hands
 * the matching bean to RadioListActivity, and onDestroy cancels the pending request.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.beans.RadioByTypeBean;
import com.wellelor.jni.BaoyiLibUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import crypto.CipherUtils;

import app.remote.HttpJsonTask;
import app.remote.HttpJsonTask.HttpJsonListener;

import app.util.JsonUtils2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class RadioTypeActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Shared by reference with the adapter, and onItemClick indexes it by row position, so row
	 * order and list order must stay the same.
	 */
	private ArrayList<RadioByTypeBean> types = new ArrayList<RadioByTypeBean>();

	private ListView listView;
	private EditText searchEdit;
	private Button searchButton;

	private RadioTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("电台");
		setContentView(R.layout.include_search_list2);
		searchEdit = (EditText) findViewById(R.id.include_search_edit);
		searchButton = (Button) findViewById(R.id.include_search_btn);
		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		// The adapter keeps this exact list object rather than a copy, which is why loadTypes only
		// needs addAll plus notifyDataSetChanged.
		adapter = new RadioTypeAdapter(getActivity(), types);
		listView.setAdapter(adapter);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchOnClick(v);
			}
		});
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchOnClick(v);
				}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search starts.
				return false;
			}
		});
		loadTypes();
	}

	private void loadTypes() {
		loadTask = new HttpJsonTask(this, new HttpJsonListener() {

			@Override
			public void onSuccess(String json, String responseXml) {
				try {
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showLongToast(getApplicationContext(), "暂无数据");
						return;
					}
					// the response is Base64 text encrypted with the native library key
					byte[] bytes = Base64.decode(json, Base64.DEFAULT);
					// decrypt yields a BigInteger; its byte form is read back as text with the
					// platform default charset.
					BigInteger calResult = CipherUtils.decrypt(bytes,
							BaoyiLibUtils.getLibKey());

					String jsonRe = new String(calResult.toByteArray());
					ArrayList<RadioByTypeBean> re = JsonUtils2.fromJson(
							jsonRe, new TypeToken<ArrayList<RadioByTypeBean>>() {
							});
					// A null or empty parsed list gets the same no-data toast as an empty
					// response, and the list is left untouched.
					if (re == null || re.size() == 0) {
						ToastUtils.showLongToast(getApplicationContext(), "暂无数据");
						return;
					}
					// loadTypes runs once, from onCreate, so appending without clearing does not
					// duplicate rows.
					types.addAll(re);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					ToastUtils.showLongToast(getApplicationContext(), "数据异常");
					// 数据异常
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int action, String errorMessage) {
				ToastUtils.showLongToast(getApplicationContext(), errorMessage);
			}
		}, true, 1);

		// The request body is the JSON object {"Id":0}, sent with the GetRadioStationType action
		// name.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", 0);
		String param = JsonUtils2.toJson(map);

		loadTask.execute(param, "GetRadioStationType");
	}

	private HttpJsonTask loadTask;

	/**
	 * TextUtils.isEmpty checks only for null or zero length, so a keyword of spaces alone still
	 * opens the search screen.
	 */
	private void searchOnClick(View v) {
		Intent intent;
		String key = searchEdit.getText().toString();
		if (TextUtils.isEmpty(key)) {
			ToastUtils.showLongToast(getApplicationContext(), "搜索关键字不能为空");
			return;
		}
		intent = new Intent(getActivity(), RadioSearchActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	/**
	 * Static, so it holds no reference to the activity; it reaches the data only through the list
	 * passed in.
	 */
	static class RadioTypeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<RadioByTypeBean> items;

		public RadioTypeAdapter(Context context,
				ArrayList<RadioByTypeBean> items) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RadioTypeViewHolder holder;
			// A new row view and its holder are created only when the list has no recycled view;
			// recycled views reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new RadioTypeViewHolder();
				convertView = inflater.inflate(R.layout.costom_textview, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.costom_content_textview);
				convertView.setTag(holder);
			} else {
				holder = (RadioTypeViewHolder) convertView.getTag();
			}
			holder.title.setText(items.get(position).TypeName);
			return convertView;
		}

		class RadioTypeViewHolder {

			TextView title;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is assigned in loadTypes before it is executed; cancelling it stops the
		// callbacks from touching a destroyed activity.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RadioListActivity.class);
		// The clicked bean itself is put under "data", so RadioListActivity gets the full
		// RadioByTypeBean rather than an id.
		intent.putExtra("data", types.get(position));
		startActivity(intent);
	}

	/**
	 * No menu actions are handled on this screen.
	 */
	@Override
	public void onMenuItemSelected(int itemId) {
		
	}

}
