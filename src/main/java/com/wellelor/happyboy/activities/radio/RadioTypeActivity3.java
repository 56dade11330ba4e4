/*
 * Loads radio categories with an asynchronous GET, shows those that have stations, and opens
 * RadioList3Activity for the chosen one. The request callback wraps the raw reply in a Message and
 * sends it to handler. The handler checks that the reply is not empty and parses it as an
 * NbsBaseBean. It then requires a positive status, converts the bean's data into a Radio3TypeBean
 * list and appends the qualifying entries to types. types is the list the adapter reads. Keyword
 * search does not use this list; it opens RadioSearchActivity with the entered text.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBaseBean;
import com.wellelor.happyboy.beans.Radio3TypeBean;
import com.wellelor.lib.utils.HttpUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;

import app.ui.ToastUtil;

public class RadioTypeActivity3 extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Shared by reference with the adapter, and indexed by row position in onItemClick.
	 */
	private ArrayList<Radio3TypeBean> types = new ArrayList<Radio3TypeBean>();

	private ListView listView;
	private EditText searchEdit;
	private Button searchButton;

	private Radio3TypeAdapter adapter;

	// what 0 carries the raw response of the radio type request
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					String result = (String) msg.obj;
					// An empty or null result shows the retry toast and leaves the list unchanged.
					if (TextUtils.isEmpty(result)) {
						ToastUtil.showMessage(getActivity(), "请求失败，请重试");
					} else {
						NbsBaseBean bean = JsonUtils2.fromJson(result, NbsBaseBean.class);
						if (bean != null) {
							// A status of 0 or less counts as a failed request, even though the
							// JSON was parsed.
							if (bean.getStatus() > 0) {
								// getData's value is written back to JSON and parsed again, so it
								// comes out as a typed list of Radio3TypeBean.
								ArrayList<Radio3TypeBean> typeList = JsonUtils2.fromJson(JsonUtils2.toJson(bean.getData()), new TypeToken<ArrayList<Radio3TypeBean>>() {
								});
								if (typeList.isEmpty()) {
									ToastUtil.showMessage(getActivity(), "没有数据");
								} else {
									// only types that contain stations are listed
									for (Radio3TypeBean type : typeList) {
										// With stationCount 0 a type is skipped; if every type has
										// 0, the list stays empty and no toast is shown, because
										// the no-data toast only covers an empty typeList.
										if (type.stationCount>0){
											types.add(type);
										}
									}
									adapter.notifyDataSetChanged();
								}
							} else {
								ToastUtil.showMessage(getActivity(), "请求失败，请重试");
							}
						} else {
							ToastUtil.showMessage(getActivity(), "请求失败，请重试");
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("电台");
		setContentView(R.layout.include_search_list2);
		searchEdit = (EditText) findViewById(R.id.include_search_edit);
		searchButton = (Button) findViewById(R.id.include_search_btn);
		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		adapter = new Radio3TypeAdapter(getActivity(), types);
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
				return false;
			}
		});
		loadRadioTypes();
	}

	private void loadRadioTypes() {
		// The request is asynchronous; the reply comes back through onRequestComplete.
		HttpUtils.doGetAsyn("http://radio.example/ServiceApi/Api/AppApi/GetRadioV2", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// The result is posted to handler, so parsing and the adapter update run on the
				// thread that created the handler. That thread is the main thread, since the
				// handler is a field initialised with the activity.
				Message message = new Message();
				message.what = 0;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
		// This runs before any reply, while types is still empty; rows appear through the notify
		// in the handler.
		adapter.notifyDataSetChanged();
	}

	private void searchOnClick(View v) {
		Intent intent;
		String key = searchEdit.getText().toString();
		// Only a null or zero-length keyword is rejected; the keyword is passed on under "key"
		// without trimming.
		if (TextUtils.isEmpty(key)) {
			ToastUtils.showLongToast(getApplicationContext(), "搜索关键字不能为空");
			return;
		}
		intent = new Intent(getActivity(), RadioSearchActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	/**
	 * Static adapter over the activity's types list; each row shows the bean's title field.
	 */
	static class Radio3TypeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Radio3TypeBean> items;

		public Radio3TypeAdapter(Context context,
                                 ArrayList<Radio3TypeBean> items) {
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
			Radio3TypeViewHolder holder;
			// A row view and holder are created only when no recycled view is supplied; otherwise
			// the holder is taken from the view's tag.
			if (convertView == null) {
				holder = new Radio3TypeViewHolder();
				convertView = inflater.inflate(R.layout.costom_textview, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.costom_content_textview);
				convertView.setTag(holder);
			} else {
				holder = (Radio3TypeViewHolder) convertView.getTag();
			}
			holder.title.setText(items.get(position).title);
			return convertView;
		}

		class Radio3TypeViewHolder {

			TextView title;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the clicked type's title is passed on, under "title"; the bean itself is not.
		Intent intent = new Intent(this, RadioList3Activity.class);
		intent.putExtra("title", types.get(position).title);
		startActivity(intent);
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		
	}

}
