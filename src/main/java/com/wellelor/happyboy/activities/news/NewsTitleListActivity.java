/*
 * Shows a paged list of items fetched by an NbsRequestTask, in one of three modes chosen by the
 * "type" extra: search results, a saved collection that resumes playback, or a plain list.
 * onCreate wires the views and calls reload, which dispatches to searchNews or loadNewsList. Each
 * of these builds a parameter map and runs a request whose success callback refills albums,
 * updates the paging controls and notifies the adapter. The page buttons and the page dialog set
 * page and pageChanged before calling reload again. A tapped item branches on its value to audio
 * playback, video address resolution, the TV player, the reader, or a deeper instance of this
 * activity.
 */
package com.wellelor.happyboy.activities.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask.NbsRequestCallback;
import com.wellelor.happyboy.activities.filmword.TvPlayerActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBaseBean;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.MusicCollectionBean;
import com.wellelor.happyboy.activities.music.bean.TidBean;
import com.wellelor.happyboy.beans.TvBeans;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.AppUtils;

import app.calendar.ToastUtils;

import app.util.PlaybackController;
import app.util.StringUtils2;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsTitleListActivity extends BaseActivity implements
		OnItemClickListener,OnItemLongClickListener,OnClickListener {

	/**
	 * Latest request; each load or video resolution replaces it, and onDestroy cancels it.
	 */
	private NbsRequestTask loadTask;
	private Button upPageButton;
	private Button nextPageButton;
	private TextView pageInfoView;
	private ArticleAdapter adapter;
	/**
	 * Backs the adapter and is cleared and refilled on each successful load, so list positions,
	 * startPlayback indices and click indices all refer to the same entries.
	 */
	private ArrayList<MusicAlbumBean> albums = new ArrayList<MusicAlbumBean>();
	/**
	 * Current page number, starting at 1; it is overwritten by the page in each response and
	 * changed by the paging controls before a reload.
	 */
	private int page = 1;
	/**
	 * Source stamped on playlist items; only loadNewsList's callback sets it, and searchNews
	 * leaves it untouched.
	 */
	private String source;

	/**
	 * Nesting level taken from the intent (default 1); a deeper list opened from an item click
	 * gets this value plus one.
	 */
	private int interaction;
	private String type, title;
	/**
	 * Sent url-encoded with list requests; a search response overwrites it with the position it
	 * returns.
	 */
	private String position;
	/**
	 * Saved collection read from the "collection_data" extra; startPlayback writes the current
	 * index and request JSON into it.
	 */
	private MusicCollectionBean collectionBean;
	/**
	 * pageChanged stays false until the user changes page; while it is false, collection mode
	 * takes the page from the saved request and resumes playback.
	 */
	private boolean isSearch, isCollect, pageChanged;
	/**
	 * JSON of the last loadNewsList parameters, stored into the collection so it can replay the
	 * same request.
	 */
	private String requestParams;
	/**
	 * Last parsed response, null until the first success; onClick ignores taps until it is set,
	 * and the page dialog reads max_page from it.
	 */
	private MusicAlbumBaseBean pageBean;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_news_list);
		position = getIntent().getStringExtra("position");
		listView = (ListView) findViewById(R.id.include_listview);
		upPageButton = (Button) findViewById(R.id.bt_up_page);
		upPageButton.setOnClickListener(this);
		nextPageButton = (Button) findViewById(R.id.bt_next_page);
		nextPageButton.setOnClickListener(this);
		pageInfoView = (TextView) findViewById(R.id.bt_page_info);
		pageInfoView.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new ArticleAdapter();
		listView.setAdapter(adapter);
		
		type = getIntent().getStringExtra("type");
		// Both flags false means a plain list.
		isSearch = !TextUtils.isEmpty(type) && type.equals("search");
		isCollect = !TextUtils.isEmpty(type) && type.equals("collect");
		title = getIntent().getStringExtra("title");
		interaction = getIntent().getIntExtra("interaction", 1);
		setTitle(isSearch ? "搜索结果" :StringUtils2.cleanText(title));
		// Must run after the views and adapter are assigned, because the request callback updates
		// them.
		reload();
	}

	/**
	 * Turns the whole current page into a playlist with one item per album, in order, so the
	 * position argument indexes albums directly.
	 */
	private void startPlayback(int position) {
		ArrayList<ChannelSubItem> playLists = new ArrayList<ChannelSubItem>();
		for (int i = 0; i < albums.size(); i++) {
			MusicAlbumBean bean = albums.get(i);
			// The site is set on each bean before it is serialized into the item's category, so
			// the player receives it with the rest of the bean.
			bean.setSite(getIntent().getStringExtra("site"));
			ChannelSubItem item = new ChannelSubItem();
			item.setLink(StringUtils2.formatId(bean.getTid()));
			item.setLocked(true);
			item.setSource(source);
			item.setTitle(bean.getTitle());
			item.setCategory(JsonUtils2.toJson(bean));
			playLists.add(item);
		}
		// A collection resumes at collectionBean.seek and records the current index and request in
		// its collection JSON. Any other list starts from 0 with no JSON, so it is never taken for a
		// collection.
		if (isCollect) {
			collectionBean.position = position;
			collectionBean.data = requestParams;
			PlaybackController.getInstance().setCollectionJson(
					JsonUtils2.toJson(collectionBean));
			PlaybackController.getInstance().playList(
					getApplicationContext(), playLists, position,
					collectionBean.seek);
		} else {
			PlaybackController.getInstance().seek(0L);
			PlaybackController.getInstance().setCollectionJson(null);
			PlaybackController.getInstance().playListAt(
					getApplicationContext(), playLists, position);
		}

	}

	public void loadNewsList() {
		HashMap<String, Object> params;
		if (isCollect) {
			collectionBean = (MusicCollectionBean) getIntent()
					.getSerializableExtra("collection_data");
			// Collection mode replays the saved request parameters rather than building new ones.
			params = JsonUtils.jsonToHashMap(collectionBean.data);
			params.put("time", NbsRequestTask.nowSeconds());
			// The saved page is stored as a string: for example, saved "3" gives page 3 on first
			// load, and after a tap on next pageChanged is true so the new page 4 is kept.
			if (!pageChanged)
				page = Integer.parseInt((String) params.get("page"));
			// Written back as an int, replacing the saved string.
			params.put("page", page);
		} else {
			params = new HashMap<String, Object>();
			String clazz = getIntent().getStringExtra("class");
			params.put("application", "klby");
			params.put("version", AppUtils.getVerName(this));
			params.put("position", NbsRequestTask.urlEncode(position));
			params.put("interaction", interaction);
			// 搜索要传post_typeid1参数
			if (!TextUtils.isEmpty(clazz) && clazz.equals("search")) {
				params.put("post_typeid1",
						getIntent().getStringExtra("post_typeid1"));
			}
			params.put("window", "xwzx");
			params.put("tid",
					NbsRequestTask.urlEncode(getIntent().getStringExtra("tid")));
			params.put("device", "android");
			params.put("time", NbsRequestTask.nowSeconds());
			params.put("page", page);
			// An empty class extra falls back to "data"; this value is also passed as the task's
			// second argument.
			params.put("class", TextUtils.isEmpty(clazz) ? "data" : clazz);
			params.put("site", getIntent().getStringExtra("site"));
			params.put("site2", getIntent().getStringExtra("site2"));
			params.put("site3", getIntent().getStringExtra("site3"));
			params.put("selected", 0);
		}
		// Added in both branches, after the mode-specific parameters.
		params.put("interface_class", 2);
		loadTask = new NbsRequestTask(this, new NbsRequestCallback() {
			@Override
			public void onSuccess(String data, String category) {
				pageBean = JsonUtils2
						.fromJson(data, MusicAlbumBaseBean.class);
				// An unparseable response leaves the list and controls as they were.
				if (pageBean == null)
					return;
				
				// The page shown follows the server's reply, not the value that was requested.
				page = pageBean.getPage();
				
				// Paging controls appear only when there is more than one page.
				pageInfoView.setVisibility(pageBean.getMax_page() > 1 ? View.VISIBLE : View.GONE);
				nextPageButton.setVisibility(pageBean.getMax_page() > 1 ? View.VISIBLE : View.GONE);
				upPageButton.setVisibility(pageBean.getMax_page() > 1 ? View.VISIBLE : View.GONE);
				pageInfoView.setVisibility(pageBean.getMax_page() > 1 ? View.VISIBLE : View.GONE);
				// For example, page 2 of 5 is formatted through the page_show string.
				pageInfoView.setText(getString(R.string.page_show, page,pageBean.getMax_page()));
				
				albums.clear();
				albums.addAll(pageBean.getList());
				adapter.notifyDataSetChanged();

				if (isCollect) {
					source = collectionBean.source;
					// On the first collection load, scrolls to the saved index when it lies within
					// the page, then resumes playback at the saved index and seek offset.
					if (!pageChanged) {
						if(collectionBean.position<albums.size()){
							listView.setSelection(collectionBean.position);
						}
						startPlayback(collectionBean.position);
						PlaybackController.getInstance().seek(
								collectionBean.seek);
						// Runs after startPlayback, so the collection JSON ends up as the
						// collection_data extra from the intent, replacing the JSON startPlayback
						// set.
						PlaybackController.getInstance().setCollectionJson(
								JsonUtils2.toJson(getIntent().getSerializableExtra(
										"collection_data")));
					} else {
						// After a manual page change the list returns to the top.
						if (albums.size()>0)
							listView.setSelection(0);
					}
				} else {
					source = getIntent().getStringExtra("source");
					if (albums.size()>0)
						listView.setSelection(0);
				}

			}

			@Override
			public void onFailure(int code, String desp) {
				ToastUtils.showLongToast(getActivity(),desp);
			}

		}, true, false);
		// Saved before execute so startPlayback can store this request in the collection.
		requestParams = JsonUtils2.toJson(params);
		// The task receives the encoded query, the class, and the parameters as JSON.
		loadTask.execute(new String[]{NbsRequestTask.buildQuery(params), params.get("class").toString(),
						JsonUtils2.toJson(params)});
	}

	/**
	 * Searches using the "key" extra as keyword and the "tid" extra as post_typeid1.
	 */
	public void searchNews() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("application", "klby");
		params.put("version", AppUtils.getVerName(this));
		params.put("interaction", interaction);
		params.put("window", "xwzx");
		params.put("device", "android");
		params.put("class", "search");
		params.put("page", page);
		params.put("post_typeid1", getIntent().getStringExtra("tid"));
		params.put("keyword",
				NbsRequestTask.urlEncode(getIntent().getStringExtra("key")));
		params.put("site", getIntent().getStringExtra("site"));
		params.put("time", NbsRequestTask.nowSeconds());
		params.put("interface_class", 2);
		loadTask = new NbsRequestTask(this, new NbsRequestCallback() {
			@Override
			public void onSuccess(String data, String category) {
				pageBean = JsonUtils2
						.fromJson(data, MusicAlbumBaseBean.class);
				if (pageBean == null)
					return;
				// The position returned here is later used by item clicks that open a reader or a
				// deeper list.
				position = pageBean.getPosition();
				page = pageBean.getPage();

				// Only the page label is toggled here; the up and next buttons keep their existing
				// visibility, and the scroll position is not reset.
				pageInfoView.setVisibility(pageBean.getMax_page() > 1 ? View.VISIBLE : View.GONE);
				pageInfoView.setText(getString(R.string.page_show, page,pageBean.getMax_page()));

				albums.clear();
				albums.addAll(pageBean.getList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int code, String desp) {
				ToastUtils.showLongToast(getActivity(),desp);
			}

		}, true, false);
		loadTask.execute(new String[]{NbsRequestTask.buildQuery(params), params.get("class").toString(),
						JsonUtils2.toJson(params)});
	}

	/**
	 * Single entry point for loading; callers set page and pageChanged before calling it.
	 */
	public void reload(){
		if(isSearch){
			searchNews();
		}else{
			loadNewsList();
		}
	}
	/**
	 * Depends on pageBean being set, which onClick checks before opening this dialog.
	 */
	public void showPageDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText editText = new EditText(this);
		// The key listener accepts only digits.
		editText.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9',
						'0' };
			}
		});
		editText.setHint("请输入页码不大于" + pageBean.getMax_page());
		alert.setView(editText).setPositiveButton(R.string.dialog_commit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty input and a plain "0" are rejected with a toast.
						if (!"".equals(editText.getText().toString().trim())
								&& !"0".equals(editText.getText().toString()
										.trim())) {
							int input;
							try {
								input = Integer.parseInt(editText.getText()
										.toString().trim());
							} catch (NumberFormatException e) {
								// Digit strings too large for an int, such as "99999999999",
								// become MAX_VALUE and then fail the range check below.
								input = Integer.MAX_VALUE;
							}
							// With max_page 5, entering 3 loads page 3, while entering 7 shows the
							// error toast.
							if (input <= pageBean.getMax_page()) {
								pageChanged = true;
								page = input;
								reload();
							} else {
								ToastUtils.showShortToast(getActivity(),"请输入正确页码");
							}
						} else {
							ToastUtils.showShortToast(getActivity(),"请输入正确页码");
						}
					}
				}).setNegativeButton(R.string.dialog_cancle, null);
		alert.create().show();
	}

	/**
	 * Renders each album as a row with a title and an optional time.
	 */
	private class ArticleAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		class ViewHolder {
			TextView titleView;
			TextView timeView;
		}

		public ArticleAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public MusicAlbumBean getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A layout is inflated only when there is no recycled row; its ViewHolder is kept
				// in the view's tag for reuse.
				convertView = inflater.inflate(R.layout.item_notice, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.item_notice_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.item_notice_time);

				holder.titleView.setLines(2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The title is cleaned, line breaks are removed, and a comma is appended.
			holder.titleView.setText(StringUtils2.cleanText(getItem(position).getTitle()).trim()
					.replace("\r\n", "").replace("\n", "") + ",");
			// When there is no time, the time view is hidden, so a recycled row does not show the
			// previous item's time.
			if (!TextUtils.isEmpty(getItem(position).getCreate_time())) {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText("发表于："
						+ getItem(position).getCreate_time().trim()
								.replace("\r\n", ""));
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadTask.cancel(true);
	}

	@Override
	public void onMenuItemSelected(int id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press without taking any action.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		
		// Branches on the clicked item's value code; any code not listed opens a deeper list.
		switch (albums.get(i).getValue()) {
		case 93:
		case 95:
			// Builds a one-item playlist from the clicked entry, using its url as the tid.
			ArrayList<ChannelSubItem> playLists = new ArrayList<ChannelSubItem>();
			MusicAlbumBean bean = albums.get(i);
			bean.setTid(bean.getUrl());
			bean.setSite(getIntent().getStringExtra("site"));
			ChannelSubItem item = new ChannelSubItem();
			item.setLink(StringUtils2.formatId(bean.getTid()));
			item.setLocked(true);
			item.setSource(source);
			item.setTitle(StringUtils2.cleanText(albums.get(i).getTitle()).trim()
					.replace("\r\n", "").replace("\n", ""));
			item.setCategory(JsonUtils2.toJson(bean));
			playLists.add(item);
			// Resets the seek offset and clears the collection JSON, so this playback is not
			// treated as a collection.
			PlaybackController.getInstance().seek(0L);
			PlaybackController.getInstance().setCollectionJson(null);
			PlaybackController.getInstance().playListAt(
					getApplicationContext(), playLists, 0);
			
			Intent audioIntent = new Intent(this,AudioPlayerActivity.class);
			audioIntent.putExtra("d_title", StringUtils2.cleanText(albums.get(i).getTitle()).trim()
					.replace("\r\n", "").replace("\n", ""));
			startActivity(audioIntent);
			break;
		case 85:
			// 解析视频
			albums.get(i).setTid(albums.get(i).getUrl());
			resolveVideoUrl(albums.get(i));
			break;
		case 83:
			// The TV player receives a one-entry list that uses the item's url directly.
			ArrayList<TvBeans> beans = new ArrayList<TvBeans>();
			TvBeans tvBean = new TvBeans();
			tvBean.title = StringUtils2.cleanText(albums.get(i).getTitle()).trim()
					.replace("\r\n", "").replace("\n", "");
			tvBean.url = albums.get(i).getUrl();
			beans.add(tvBean);
			Intent tvIntent = new Intent(this, TvPlayerActivity.class);
			tvIntent.putExtra("data", JsonUtils2.toJson(beans));
			startActivity(tvIntent);
			break;
		case 51:
			// The reader gets the whole page as JSON, the clicked index, and "text" class
			// parameters for fetching content.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("application", "klby");
			params.put("version", AppUtils.getVerName(this));
			params.put("position", NbsRequestTask.urlEncode(position));
			params.put("interaction",interaction);
			params.put("window", "xwzx");
			params.put("device", "android");
			params.put("time", NbsRequestTask.nowSeconds());
			params.put("class", "text");
			params.put("site", getIntent().getStringExtra("site"));
			params.put("selected", 0);
			params.put("interface_class", 2);
			Intent intent = new Intent(getActivity(), ReaderActivity.class);
			intent.putExtra("Data", JsonUtils2.toJson(albums));
			intent.putExtra("position", i);
			intent.putExtra("params", JsonUtils2.toJson(params));
			intent.putExtra("source_flag", 8);
			startActivity(intent);
			break;
		default:
			// 打开下一级列表
			Intent listIntent = new Intent(this, NewsTitleListActivity.class);
			listIntent.putExtra("tid", getIntent().getStringExtra("tid"));
			listIntent.putExtra("type", "list");
			listIntent.putExtra("title", getIntent().getStringExtra("title"));
			listIntent.putExtra("interaction", interaction + 1);
			listIntent.putExtra("source", getIntent().getStringExtra("source"));
			listIntent.putExtra("site", getIntent().getStringExtra("site"));
			listIntent.putExtra("position", position);
			listIntent.putExtra("site2", getIntent().getStringExtra("site2"));
			listIntent.putExtra("site3", getIntent().getStringExtra("site3"));
			startActivity(listIntent);
			break;
		}

	}
	
	@Override
	protected void onResume() {
		// When the reader has flagged that content is ready, scrolls to the reader's current
		// position and clears the flag so this happens only once.
		if (ReaderActivity.contentReady) {
			listView.setSelection(ReaderActivity.currentPosition);
			ReaderActivity.contentReady = false;
		}
		// Playback is paused on each resume.
		PlaybackController.getInstance().pause();
		super.onResume();
	}

	/**
	 * Requests a playable address for a video item using the "jx" class, then opens the TV player
	 * with the result.
	 */
	public void resolveVideoUrl(final MusicAlbumBean bean) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("application", "klby");
		params.put("version", AppUtils.getVerName(this));
		params.put("interaction", 1);
		params.put("window", "yssj");
		params.put("tid", NbsRequestTask.urlEncode(StringUtils2.formatId(bean.getTid())));
		params.put("url", bean.getUrl());
		params.put("device", "android");
		params.put("class", "jx");
		params.put("title", NbsRequestTask.urlEncode(bean.getTitle()));
		params.put("time", NbsRequestTask.nowSeconds());
		params.put("site", bean.getSite());

		params.put("interface_class", 2);
		// Any request still running is cancelled before this one starts.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new NbsRequestTask(this, new NbsRequestCallback() {

			@Override
			public void onSuccess(String data, String category) {
				// An empty response, or one without a tid, ends the callback without opening
				// anything.
				if (TextUtils.isEmpty(data))
					return;
				TidBean tidBean = JsonUtils2.fromJson(data,
						TidBean.class);
				if (tidBean == null || TextUtils.isEmpty(tidBean.getTid()))
					return;
				ArrayList<TvBeans> array = new ArrayList<TvBeans>();
				TvBeans tvBean = new TvBeans();
				tvBean.title = StringUtils2.cleanText(bean.getTitle()).trim()
						.replace("\r\n", "").replace("\n", "");
				// The resolved tid is used as the play url.
				tvBean.url = tidBean.getTid();
				array.add(tvBean);
				Intent tvIntent = new Intent(getActivity(), TvPlayerActivity.class);
				tvIntent.putExtra("data", JsonUtils2.toJson(array));
				startActivity(tvIntent);

			}

			@Override
			public void onFailure(int code, String desp) {
				// The failure toast is shown only when the list has items.
				if (albums != null && albums.size() > 0) {
					ToastUtils.showLongToast(getActivity(),"地址解析失败");
				}
			}

		}, false, false);
		loadTask.execute(new String[]{NbsRequestTask.buildQuery(params), params.get("class").toString(), JsonUtils2.toJson(params)});

	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until the first page has loaded.
		if (pageBean == null)
			return;
		switch (v.getId()) {
		case R.id.bt_up_page:
			// On page 1, "up" does nothing; likewise "next" does nothing once page equals
			// max_page.
			if (page <= 1)
				return;
			pageChanged = true;
			page--;
			reload();
			break;
		case R.id.bt_next_page:
			if (page >= pageBean.getMax_page())
				return;
			pageChanged = true;
			page++;
			reload();
			break;
		case R.id.bt_page_info:
			showPageDialog();
			break;
		}
	}
}
