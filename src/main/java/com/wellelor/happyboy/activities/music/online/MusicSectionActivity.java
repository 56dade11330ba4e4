/*
 * Builds a list of music section titles, either from JSON passed in the "data" extra or, when none
 * is passed, from the server's base data, which is cached in shared preferences and reused while
 * the stored version is not older than the server's. stationList or typeList holds the entries and
 * titles holds their labels in the same order, so a tapped row index selects the matching entry.
 * Tapping a station whose local flag is 1 reopens this activity one interaction level deeper,
 * carrying the three site values. Tapping a type entry, or searching, opens MusicTypeActivity. At
 * level 2 a search bar with a condition chooser and a history of up to ten terms is shown.
 */
package com.wellelor.happyboy.activities.music.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask.NbsRequestCallback;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBaseBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.ZhydBean;
import com.wellelor.happyboy.activities.music.bean.MusicAllBean;
import com.wellelor.happyboy.activities.music.bean.MusicSearchBean;
import com.wellelor.happyboy.activities.music.bean.MusicStationBean;
import com.wellelor.happyboy.activities.music.bean.MusicTypeBean;
import com.wellelor.happyboy.activities.music.bean.MusicTypeListBean;
import com.wellelor.happyboy.activities.music.bean.MusicTypeid1Bean;
import com.wellelor.happyboy.beans.RecordBean;
import com.wellelor.lib.utils.AppUtils;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.DialogHelper;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.ListDialog;

public class MusicSectionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Station entries in display order; onItemClick indexes this list directly by row position, so
	 * it must stay aligned with titles.
	 */
	private ArrayList<MusicStationBean> stationList = new ArrayList<MusicStationBean>();
	/**
	 * Type entries, used for taps only when stationList is empty.
	 */
	private ArrayList<MusicTypeBean> typeList = new ArrayList<MusicTypeBean>();

	/**
	 * Labels backing TitleAdapter; each index matches the entry at the same index in whichever
	 * list was loaded.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private TitleAdapter adapter;

	private Button searchButton;
	private EditText searchEdit;
	private ListView listView;

	/**
	 * Condition whose tid and title accompany every search; assigned only in the level-2 branch of
	 * initViews or by the condition dialog.
	 */
	private MusicTypeid1Bean conditionData;
	private MusicSearchBean searchBeans;
	/**
	 * Position value read from the parsed data and forwarded unchanged to MusicTypeActivity.
	 */
	private String position;
	private NbsRequestTask requestTask;
	/**
	 * Search history ordered oldest first, newest last, persisted as JSON under "search_record".
	 */
	private ArrayList<RecordBean> recodeList = new ArrayList<RecordBean>();
	/**
	 * One site slot per level: each level writes the tapped station's site into its own slot and
	 * passes all three to the next screen.
	 */
	private String site,site2,site3;
	/**
	 * Drill-down depth, 1 by default; opening a deeper section passes this value plus one.
	 */
	private int interaction=1;

	@Override
	public void onMenuItemSelected(int position) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry even when the level-2 search box is visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.voice_world_layout);
		
		site = getIntent().getStringExtra("site");
		site2 = getIntent().getStringExtra("site2");
		site3 = getIntent().getStringExtra("site3");
		
		interaction = getIntent().getIntExtra("interaction", 1);

		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = getString(R.string.str_online_music);
		}
		setTitle(title);
		// The adapter must exist before initData, which calls notifyDataSetChanged on it; it is
		// attached to the list only after initViews has found the ListView.
		adapter = new TitleAdapter();
		initData();
		initViews();

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestTask != null) {
			requestTask.cancel(true);
		}
	}

	/**
	 * Without a "data" extra the titles arrive later through the asynchronous version check;
	 * otherwise the extra is parsed as a station list first and as a type list only when that
	 * parse returns null. Search history is loaded in both cases.
	 */
	private void initData() {
		String data = getIntent().getStringExtra("data");
		if (TextUtils.isEmpty(data)) {
			checkVersion();
		} else {
			NbsBaseBean bean = JsonUtils2.fromJson(data, NbsBaseBean.class);

			if (bean != null) {
				// Round-trips the data part through JSON so it can be read again as a typed bean.
				String json = JsonUtils2.toJson(bean.getData());
				MusicAllBean dao = JsonUtils2.fromJson(json, MusicAllBean.class);
				if (dao != null) {
					position = dao.getPosition();
					if (dao.getList() != null) {
						stationList.addAll(dao.getList());
						
						titles.clear();
						for (MusicStationBean musicDao : stationList) {
							titles.add(musicDao.getTitle());
						}
					} else {
						// A parsed bean with no station list leaves titles empty and only shows a
						// toast.
						ToastUtils.showLongToast(getApplicationContext(), "暂无内容");
					}
				} else if (!TextUtils.isEmpty(json)) {
					MusicTypeListBean listDao = JsonUtils2.fromJson(json, MusicTypeListBean.class);
					if (listDao != null && listDao.getList() != null) {
						position = listDao.getPosition();
						typeList.addAll(listDao.getList());
					}

					for (MusicTypeBean musicDao : typeList) {
						titles.add(musicDao.getTitle());
					}
				}

				adapter.notifyDataSetChanged();
			}
		}
		String record = (String) SPUtils.get(this, "music_player_config", "search_record", "");
		ArrayList<RecordBean> temp = JsonUtils2.fromJson(record, new TypeToken<ArrayList<RecordBean>>() {});
		// A failed or empty history parse leaves recodeList empty.
		if (temp != null) {
		    recodeList.addAll(temp);
		}		
	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.include_search_edit);
		searchButton = (Button) findViewById(R.id.bt_search_conditions);
		Button search = (Button) findViewById(R.id.include_search_btn);
		Button recode = (Button) findViewById(R.id.include_recode_btn);
		searchButton.setOnClickListener(this);
		search.setOnClickListener(this);
		recode.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.search);
		// The search bar, history button and key listener exist only at level 2.
		if (interaction == 2) {
			searchBeans = (MusicSearchBean)getIntent().getSerializableExtra("search");

			// The first condition is preselected and its title shown on the chooser button;
			// without conditions a placeholder with tid "-1" and no title is used and the chooser
			// stays hidden.
			if (searchBeans != null && searchBeans.typeid1 != null && searchBeans.typeid1.list != null && searchBeans.typeid1.list.size() > 0) {
				conditionData = searchBeans.typeid1.list.get(0);
				searchButton.setVisibility(View.VISIBLE);
				searchButton.setText(conditionData.title);
			} else {
				conditionData = new MusicTypeid1Bean();
				conditionData.tid = "-1";
			}

			layout.setVisibility(View.VISIBLE);
			recode.setVisibility(View.VISIBLE);
			recode.setText("记录");

			searchEdit.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key release of Enter or Search triggers a search; returning false
					// lets the edit box handle the key as well. This path skips the empty-text
					// check that the search button makes.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_ENTER
								|| keyCode == KeyEvent.KEYCODE_SEARCH) {
							startSearch();
						}
					}
					return false;
				}
			});
		}
	}

	// Uses the cached base data when the stored version is not older than the server's
	private void checkVersion() {
		long time = NbsRequestTask.expireSeconds();
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("application", "klby");
		query.put("window", "window");
		query.put("child", "yssj");
		query.put("class","data");
		query.put("limit", NbsRequestTask.encodeTimestamp(time));
		query.put("time", NbsRequestTask.nowSeconds());
		query.put("interface_class", 2);
		requestTask = new NbsRequestTask(this,new NbsRequestCallback() {

					@Override
					public void onSuccess(String result, String msg) {
						try {
							ZhydBean bean = JsonUtils2.fromJson(
									result, ZhydBean.class);
							
							// The stored version defaults to "0", so on first run any positive
							// server version forces a fresh download. Example: stored 1.2 against
							// server 1.3 fetches; 1.3 against 1.3 loads the cache.
							double sv = Double.parseDouble((String) SPUtils.get(
									getActivity(), "music_player_config",
									"yssj_version", "0"));
							if (bean != null) {
								if (bean.yssj != null){
									double v = Double
								.parseDouble(bean.yssj.version);
								if (sv >= v) {
									loadCachedBaseData();
									return;
								}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached when the stored version is older, when the response lacks a
						// version, or when parsing throws.
						requestBaseData();
					}

					@Override
					public void onFailure(int errorId, String msg) {
						// A failed version check still falls back to a full download.
						requestBaseData();
					}
				});
		String url = NbsRequestTask.buildQuery(query);
		// Passes the built URL, the "data" class name and the query as JSON to the task.
		requestTask.execute(url, query.get("class").toString(),
				JsonUtils2.toJson(query));
	}

	private void loadCachedBaseData() {
		String result = (String) SPUtils.get(getActivity(), "music_player_config", "yssj_base_data", "");
		// With an empty cache the method returns and the list stays empty; no download is
		// attempted.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		parseBaseData(result);
	}

	public void requestBaseData() {
		HashMap<String, Object> query = new HashMap<String,Object>();
		query.put("application","klby");
		query.put("version",AppUtils.getVerName(this));
		query.put("position",NbsRequestTask.urlEncode("全站"));
		query.put("interaction",interaction);
		query.put("window","yssj");
		query.put("device","android");
		query.put("class","data");
		query.put("site",0);
		query.put("time",NbsRequestTask.nowSeconds());
		query.put("interface_class", 2);
		requestTask = new NbsRequestTask(this, new NbsRequestCallback() {

			@Override
			public void onSuccess(String result, String msg) {
				// The raw response is cached before parsing so a later version check can reuse it.
				SPUtils.put(getActivity(), "music_player_config", "yssj_base_data", result);
				parseBaseData(result);
			}

			@Override
			public void onFailure(int errorId, String msg) {
				ToastUtils.showLongToast(getActivity(), msg);
			}

		}, true, false);
		String sign = NbsRequestTask.buildQuery(query);
		requestTask.execute(sign, query.get("class").toString(), JsonUtils2.toJson(query));
	}
	
	public void parseBaseData(String result) {
		MusicAllBean bean = JsonUtils2.fromJson(result, MusicAllBean.class);
		if (bean != null) {
		    // Saves the version under the key that checkVersion compares against.
		    SPUtils.put(getActivity(), "music_player_config", "yssj_version", bean.version);
			if (bean.getList() != null) {
				stationList.addAll(bean.getList());
			}
			// Appends a title for every station held after the merge, without clearing titles
			// first.
			for (MusicStationBean musicDao : stationList) {
				titles.add(musicDao.getTitle());
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class TitleAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(getActivity());

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public String getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its tagged ViewHolder so rows are inflated and looked up only
			// once.
			ViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.costom_textview, null);
				holder.titleView = (TextView) view.findViewById(R.id.costom_content_textview);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.titleView.setText(titles.get(position));
			return view;
		}

		class ViewHolder {
			TextView titleView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A non-empty stationList means rows map to stations; stations whose local flag is not 1
		// ignore taps.
		if (stationList.size() > 0) {
			if (stationList.get(position).getLocal() == 1) {
				Intent intent = new Intent(this,MusicSectionActivity.class);
				// At level 1 the station's search payload and title go forward as "search" and
				// "Source", and its site fills the first slot; deeper levels forward the incoming
				// Source.
				if(interaction == 1){
					intent.putExtra("search", stationList.get(position).getSearch());
					intent.putExtra("Source", stationList.get(position).getTitle());
					site = stationList.get(position).getSite();
				}else{
					intent.putExtra("Source", getIntent().getStringExtra("Source"));
				}
				if(interaction == 2){
					site2 = stationList.get(position).getSite();
				}
				if(interaction == 3){
					site3 = stationList.get(position).getSite();
				}
				// The station's tid is serialized as the next level's "data" extra, which initData
				// parses. Example: a tap at level 1 opens level 2, which shows the search bar.
				intent.putExtra("data",	JsonUtils2.toJson(stationList.get(position).getTid()));
				intent.putExtra("title", stationList.get(position).getTitle());
				intent.putExtra("interaction", interaction + 1);
				intent.putExtra("site", site);
				intent.putExtra("site2", site2);
				intent.putExtra("site3", site3);
				
				startActivity(intent);
			}
		} else {
			// Type entries open MusicTypeActivity in list mode, one level deeper.
			Intent intent = new Intent(this, MusicTypeActivity.class);
			intent.putExtra("tid", typeList.get(position).getTid());
			intent.putExtra("type", "list");
			intent.putExtra("title", typeList.get(position).getTitle());
			intent.putExtra("interaction", interaction + 1);
			intent.putExtra("Source", getIntent().getStringExtra("Source"));
			intent.putExtra("site", site);
			intent.putExtra("position", this.position);
			intent.putExtra("site2", site2);
			intent.putExtra("site3", site3);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search_conditions:
			if (searchBeans != null) {
				// Dialog options are the condition titles; the one matching the button text is
				// preselected, otherwise index 0.
				final ArrayList<MusicTypeid1Bean> list = searchBeans.typeid1.list;
				final String[] item = new String[list.size()];
				int checkedItem = 0;
				for (int i = 0; i < list.size(); i++) {
					item[i] = list.get(i).title;
					if (item[i].equals(searchButton.getText().toString())) {
						checkedItem = i;
					}
				}
				DialogHelper.createSingleChoiceDialog(this, "选择搜索条件", item, checkedItem, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen condition supplies the tid and title of the next search.
						conditionData = list.get(which);
						searchButton.setText(conditionData.title);
					}
				});
			}
			break;
		case R.id.include_search_btn:
			// Empty text is rejected only for the search button.
			if (TextUtils.isEmpty(searchEdit.getText().toString())) {
				ToastUtils.showLongToast(getActivity(), "搜索内容不能为空");
				return;
			}
			startSearch();
			break;
		case R.id.include_recode_btn:
			int index = recodeList.size();
			if (index == 0) {
				ToastUtils.showLongToast(getActivity(), "暂无搜索记录");
				return;
			}
			final List<String> recodes = new ArrayList<String>();
			// History is listed newest first by walking recodeList backwards.
			for (int i = index - 1; i >= 0; i--) {
				recodes.add(recodeList.get(i).getRecord());
			}
			ListDialog dialog = new ListDialog(getActivity(), recodes);
			dialog.setTitle(getString(R.string.search_recode));
			dialog.show();
			dialog.setItemClickListener(new ListDialog.ItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a history item fills the box and searches, which moves that term to
					// the end of the history.
					searchEdit.setText(recodes.get(position));
					startSearch();
				}
			});
			break;

		default:
			break;
		}
	}

	private void startSearch() {
		// The term is saved before launching; the search screen receives the current level, not
		// level plus one.
		saveSearchRecord(searchEdit.getText().toString());
		Intent intent = new Intent(this, MusicTypeActivity.class);
		intent.putExtra("type", "search");
		intent.putExtra("key", searchEdit.getText().toString());
		intent.putExtra("tid", conditionData.tid);
		intent.putExtra("title", conditionData.title);
		intent.putExtra("Source", getIntent().getStringExtra("Source"));
		intent.putExtra("interaction", interaction);
		intent.putExtra("site", site);
		intent.putExtra("position", position);
		intent.putExtra("site2", site2);
		intent.putExtra("site3", site3);
		startActivity(intent);
	}

	/**
	 * Keeps at most ten distinct terms with the latest at the end. Example: with ten stored terms
	 * a new one drops index 0 and is appended, keeping ten; a repeated term at index 3 is removed
	 * and re-appended, leaving the size unchanged.
	 */
	private void saveSearchRecord(String content) {
		int index = -1;
		int size = recodeList.size();
		for (int i = 0; i < size; i++) {
			RecordBean rb = recodeList.get(i);
			// If the term appears more than once, the last matching index is the one removed.
			if (rb.getRecord().equals(content)) {
				index = i;
			}
		}
		if (index == -1) {
			if (size >= 10) {
				recodeList.remove(0);
			}
		} else {
			recodeList.remove(index);
		}
		RecordBean bean = new RecordBean();
		bean.setRecord(content);
		recodeList.add(bean);
		
		// The whole list is rewritten to preferences on every save.
		SPUtils.put(this, "music_player_config", "search_record", JsonUtils2.toJson(recodeList));
	}
}
