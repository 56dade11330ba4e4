/*
 * Shows one page of music album entries from a remote query, with previous and next buttons and a
 * dialog to jump to a page number. Tapping an entry opens another instance of this same activity,
 * one interaction level deeper, for that entry's tid. The buttons and the dialog change the shared
 * page field first and then call loadAlbums, so page holds the requested page while the request
 * runs. A successful response replaces the list and sets page from the server's answer. A failed
 * or unparseable response rolls page back to the last page that loaded.
 */
package com.wellelor.happyboy.activities.music.online;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBaseBean;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.lib.utils.AppUtils;

import app.calendar.NumberUtils;
import app.calendar.ToastUtils;

import app.util.JsonUtils2;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicShowListActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{

	private ListView listView;
	private NbsRequestTask  requestTask;
	private MusicAlbumAdapter adapter;
	private Button upPageButton,nextPageButton;
	private TextView  pageInfoView;
	/**
	 * Last successfully parsed response. It stays null until the first success, and onClick
	 * ignores every button while it is null.
	 */
	private MusicAlbumBaseBean albumBase;
	/**
	 * Backing list for the adapter; each successful load clears it and refills it from the
	 * response.
	 */
	private ArrayList<MusicAlbumBean> albums = new ArrayList<MusicAlbumBean>();
	/**
	 * Requested page number. The handlers change it before a request, and the callbacks then
	 * overwrite it with the response's page or roll it back to albumBase's page.
	 */
	private int page= 1;
	/**
	 * Depth level from the intent, 1 by default; it is sent in the query and passed on as one more
	 * to each child screen.
	 */
	private int interaction;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard from opening when the screen appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_music_album);
		setTitle(this.getIntent().getStringExtra("title"));
		listView = (ListView)findViewById(R.id.include_listview);
		upPageButton = (Button)findViewById(R.id.bt_up_page);
		upPageButton.setOnClickListener(this);
		nextPageButton = (Button)findViewById(R.id.bt_next_page);
		nextPageButton.setOnClickListener(this);
		pageInfoView = (TextView)findViewById(R.id.bt_page_info);
		pageInfoView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new MusicAlbumAdapter();
		listView.setAdapter(adapter);  //配置自己的Adapter
		// Must be read before loadAlbums, because the query includes it.
		interaction = this.getIntent().getIntExtra("interaction", 1);
		loadAlbums();
	}
	
	/**
	 * Builds the query from fixed values, intent extras and the current page, then runs a new
	 * NbsRequestTask with the built query and the "class" value as its two arguments.
	 */
	public void loadAlbums(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("application", "klby");
		map.put("version", AppUtils.getVerName(MusicShowListActivity.this));
		// Only this value is URL-encoded here; the others go into the map unchanged.
		map.put("position", NbsRequestTask.urlEncode("资源"));
		map.put("interaction", interaction);
		map.put("window", "yssj");
		map.put("tid", getIntent().getStringExtra("tid"));
		map.put("device", "android");
		map.put("page", page);
		map.put("class", "data"); //固定值
		map.put("site", getIntent().getStringExtra("site"));
		map.put("site2", getIntent().getStringExtra("site2"));
		map.put("site3", getIntent().getStringExtra("site3"));
		map.put("selected", 0);
		map.put("interface_class", 2);
		// A new task is created on each call; the field keeps only the latest one, which is the
		// one onDestroy cancels.
		requestTask = new NbsRequestTask(MusicShowListActivity.this, new NbsRequestTask.NbsRequestCallback() {
			
			@Override
			public void onSuccess(String result, String msg) {
				MusicAlbumBaseBean parsed = JsonUtils2.fromJson(result, MusicAlbumBaseBean.class);
				// Restores page so a failed page change does not leave it pointing at a page that
				// was never shown. For example, page is 3, next sets 4, the response can't be
				// parsed, and page returns to 3.
				if(parsed == null){
					if(albumBase != null){
						page = albumBase.getPage();
					}
					return ;
				}
				albumBase = parsed;
				// Uses the server's page rather than the requested one.
				page = albumBase.getPage();
				// The label shows only when there is more than one page: max_page 1 hides it, 5
				// shows it.
				pageInfoView.setVisibility(albumBase.getMax_page() > 1? View.VISIBLE : View.GONE); //只多页才显示页码
				pageInfoView.setText(getString(R.string.page_show, page,albumBase.getMax_page()));
				
				albums.clear(); //清空上次查询的结果
				albums.addAll(albumBase.getList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorNo, String msg) {
				// Same rollback as for an unparseable response, so the page buttons keep working
				// from the last loaded page.
				if(albumBase != null){
					page = albumBase.getPage();
				}
				ToastUtils.showLongToast(getActivity(), msg);
			}
		},true,false);
		
		requestTask.execute(new String[]{NbsRequestTask.buildQuery(map),map.get("class").toString()});
	}
	
	/**
	 * Reachable only through onClick, which returns early while albumBase is null; both the hint
	 * and the range check read its max_page.
	 */
	public void showPageDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		final EditText input = new EditText(this);
		// Accepts digits only, so the entered text holds no sign or separators.
		input.setKeyListener(new NumberKeyListener() {
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			}
		});
		input.setHint("请输入页码不大于"+albumBase.getMax_page());
		builder.setView(input).
			setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int target = NumberUtils.parseIntOrZero(input.getText().toString().trim());
				// A target outside 1 to max_page, for example 0 or a number above max_page, shows
				// a toast and leaves page unchanged.
				if(target >= 1 && target <= albumBase.getMax_page()){
					page = target;
					loadAlbums();
				}else{
					ToastUtils.showShortToast(getActivity(), "请输入正确页码");
				}
			}
		}).setNegativeButton(R.string.dialog_cancle, null);
		builder.create().show();
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the most recent request, the one still held in requestTask.
		if(requestTask != null){
			requestTask.cancel(true);
		}
		
	}


	@Override
	public void onMenuItemSelected(int featureId) {
		
	}
	class MusicAlbumViewHolder{
		TextView titleView;
	}


	/**
	 * One TextView row per album showing its title. It reads albums directly, so every change to
	 * albums is followed by notifyDataSetChanged.
	 */
	private class MusicAlbumAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public MusicAlbumAdapter(){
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
			MusicAlbumViewHolder albumViewHolder ;
			// Inflates a row only when no recycled view is given and caches its TextView in the
			// tag, so recycled rows skip findViewById.
			if(convertView == null){
				albumViewHolder = new MusicAlbumViewHolder();
				convertView = inflater.inflate(R.layout.costom_textview, null);
				albumViewHolder.titleView = (TextView)convertView.findViewById(R.id.costom_content_textview);
				convertView.setTag(albumViewHolder);
			}else{
				albumViewHolder = (MusicAlbumViewHolder) convertView.getTag();
			}
			albumViewHolder.titleView.setText(getItem(position).getTitle());
			return convertView;
		}

		
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens this same activity for the tapped entry. The tid goes through
		// StringUtils2.toPlainString, and the site extras are copied unchanged, so every level
		// queries the same sites.
		Intent intent = new Intent(MusicShowListActivity.this, MusicShowListActivity.class);
		intent.putExtra("tid", StringUtils2.toPlainString(albums.get(position).getTid()));
		intent.putExtra("title", albums.get(position).getTitle());
		intent.putExtra("interaction", interaction + 1);
		intent.putExtra("site", getIntent().getStringExtra("site"));
		intent.putExtra("site2", getIntent().getStringExtra("site2"));
		intent.putExtra("site3", getIntent().getStringExtra("site3"));
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		if(albumBase == null){
			return;
		}
		switch (v.getId()) {
			case R.id.bt_up_page:
				// On page 1, previous does nothing and sends no request.
				if(page <= 1){
					return ;
				}
				page--;
				loadAlbums();
				break;
			case R.id.bt_page_info:
				showPageDialog();
				break;
			case R.id.bt_next_page:
				// On the last page, for example page 5 of 5, next does nothing.
				if(page >= albumBase.getMax_page()){
					return ;
				}
				page++;
				loadAlbums();
				break;
	
			default:
				break;
		}
	}


	
	
	
}
