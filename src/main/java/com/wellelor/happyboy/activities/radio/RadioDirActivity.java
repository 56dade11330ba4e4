/*
 * Lists the radio entries of one category and lets the user play one or save it to their
 * collection. loadRadios picks one of two sources: a JSON array passed in the search extra or,
 * when that extra is empty, an NbsRequestTask query built from the RadioTypeBean in the data
 * extra. Either way the raw list JSON is kept in dataJson and the parsed beans in radios, which
 * RadioAdapter shares by reference. Tapping a row opens RadioPlayerActivity with dataJson and the
 * row index. Each row's button posts that entry to the collection service, and opens the login
 * screen instead when no user id is known.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.ListBean;
import com.wellelor.happyboy.beans.RadioDirBean;
import com.wellelor.happyboy.beans.RadioTypeBean;
import com.google.gson.reflect.TypeToken;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RadioDirActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private ListView listView;

	private RadioAdapter adapter;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<RadioDirBean> radios = new ArrayList<RadioDirBean>();
	private RadioTypeBean radioType;
	/**
	 * Raw JSON of the current list, forwarded unchanged to the player so its indexes line up with
	 * the rows.
	 */
	private String dataJson;
	/**
	 * Taken from the launching intent (default 0) and only passed through to the player.
	 */
	private int type = 0;
	/**
	 * Kept so onDestroy can cancel a request still in flight.
	 */
	private NbsRequestTask loadTask;
	private boolean fromSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_world_layout);
		type = getIntent().getIntExtra("type", 0);
		// radioType is dereferenced only in the network branch of loadRadios; the search branch
		// does not use it.
		radioType = (RadioTypeBean) getIntent().getSerializableExtra("data");

		initList();

		// The adapter must exist before this call, because the search branch fills the list and
		// notifies the adapter synchronously.
		loadRadios();
	}

	private void initList()
	{
		listView = (ListView) findViewById(R.id.include_listview);
		adapter = new RadioAdapter(getActivity(), radios);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void loadRadios()
	{
		String search = getIntent().getStringExtra("search");
		if (TextUtils.isEmpty(search))
		{
			setTitle(radioType.getTitle());
			Map<String, Object> map = new HashMap<>();
			// One expiry value feeds both the limit and time parameters, so the two stay
			// consistent.
			long limit = NbsRequestTask.expireSeconds();
			map.put("application", "klby");
			map.put("window", "yssj");
			map.put("class", "203");
			map.put("site", 151);
			// String.valueOf turns a null url into the text "null" rather than throwing.
			map.put("k", NbsRequestTask.urlEncode(String.valueOf(radioType.getUrl())));
			map.put("limit", NbsRequestTask.encodeTimestamp(limit));
			map.put("time", NbsRequestTask.subtractDay(limit));
			map.put("interface_class", 2);
			loadTask = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback()
			{
				@Override
				public void onSuccess(String data, String msg)
				{
					ListBean listBean = JsonUtils2.fromJson(data, ListBean.class);
					if (listBean != null)
					{
						// The list is kept as text before parsing, so the player receives the same
						// array the rows were built from.
						dataJson = listBean.list.toString();
						ArrayList<RadioDirBean> radios = JsonUtils2.fromJson(listBean.list, new TypeToken<ArrayList<RadioDirBean>>()
						{
						});
						// An empty or unparseable list leaves whatever rows were already shown.
						if (radios == null || radios.size() <= 0)
						{
							return;
						}
						RadioDirActivity.this.radios.clear();
						RadioDirActivity.this.radios.addAll(radios);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int errorId, String msg)
				{
					ToastUtil.showMessage(RadioDirActivity.this.getApplicationContext(), msg);
				}
			});
			// The task receives the built query string, the class value and the whole parameter
			// map as JSON.
			loadTask.execute(NbsRequestTask.buildQuery(map), map.get("class").toString(), JsonUtils2.toJson(map));
		}
		else
		{
			fromSearch = true;
			setTitle(getIntent().getStringExtra("title"));
			// The search extra already holds the JSON array, so it is parsed locally and no
			// request is made; the title comes from the title extra.
			ArrayList<RadioDirBean> dirs = JsonUtils2.fromJson(search, new TypeToken<ArrayList<RadioDirBean>>()
			{
			});
			// With no entries dataJson stays unset, but there are then no rows to tap.
			if (dirs == null || dirs.size() <= 0)
			{
				return;
			}
			dataJson = search;
			radios.clear();
			radios.addAll(dirs);
			adapter.notifyDataSetChanged();
		}
	}

	class RadioAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<RadioDirBean> radios;

		public RadioAdapter(Context context, ArrayList<RadioDirBean> list)
		{
			inflater = LayoutInflater.from(context);
			// Keeps the caller's list instance, not a copy, so refills made by the activity show
			// up after notifyDataSetChanged.
			radios = list;
		}

		@Override
		public int getCount()
		{
			return radios.size();
		}

		@Override
		public Object getItem(int position)
		{
			return radios.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_radio, null);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.radio_title);
				viewHolder.actionButton = (Button) convertView.findViewById(R.id.radio_action);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Visibility and the listener are reset on every bind because the row view may be
			// recycled from another position.
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					addCollection((RadioDirBean) getItem(position));
				}
			});
			RadioDirBean radioDirBean = radios.get(position);
			if (radioDirBean != null)
			{
				// Shows the title and the data field on two lines.
				viewHolder.titleView.setText(radioDirBean.getTitle() + "\n" + radioDirBean.getData());
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView titleView;
			Button actionButton;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The player gets the raw JSON and the tapped index, plus the type extra forwarded from
		// the launching intent.
		Intent intent = new Intent(getActivity(), RadioPlayerActivity.class);
		intent.putExtra("index", position);
		intent.putExtra("data", dataJson);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
	}

	private void addCollection(RadioDirBean radioDirBean)
	{
		if (UserSettings.userInfo == null)
		{
			UserSettings.userInfo = UserSettings.getUserInfo(this);
		}
		// If the user is still missing after the cache reload, or has an empty user id, the login
		// screen opens and no request is sent.
		if (UserSettings.userInfo == null || TextUtils.isEmpty(UserSettings.userInfo.getUserId()))
		{
			startActivity(new Intent(getActivity(), UserLoginActivity.class));
			return;
		}
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.setMessageText("收藏中，请稍等");
		dialog.show();

		Map<String, Object> collectionMap = new HashMap<>();
		collectionMap.put("Window", "yssj");
		collectionMap.put("Class", "203");
		collectionMap.put("Site", 151);
		collectionMap.put("Data", radioDirBean.getData());
		collectionMap.put("Title", radioDirBean.getTitle());
		collectionMap.put("Tid", radioDirBean.getTid());
		collectionMap.put("Desc", radioDirBean.getDesc());
		collectionMap.put("Url", radioDirBean.getUrl());
		// Json is computed before UserId and Passwd are added, so it holds only the entry's own
		// fields; that snapshot is then sent in Param alongside the credentials.
		collectionMap.put("Json", JsonUtils2.toJson(collectionMap));
		collectionMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
		collectionMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
		Map<String, Object> soapMap = new HashMap<>();
		soapMap.put("Mode", "AddCollection");
		soapMap.put("Param", JsonUtils2.toJson(collectionMap));
		// Both outcomes show the server's message and close the dialog; the list itself is not
		// changed.
		new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback()
		{
			@Override
			public void onSuccess(String data, String msg)
			{
				ToastUtil.showMessage(RadioDirActivity.this.getApplicationContext(), msg);
				dialog.dismissIfShowing();
			}

			@Override
			public void onError(String err)
			{
				ToastUtil.showMessage(RadioDirActivity.this.getApplicationContext(), err);
				dialog.dismissIfShowing();
			}
		}, true).execute("RadioStation2", JsonUtils2.toJson(soapMap));
	}

	@Override
	public void onMenuItemSelected(int cmd)
	{
	}
}
