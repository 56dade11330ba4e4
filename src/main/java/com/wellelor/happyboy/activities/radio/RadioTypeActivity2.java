/*
 * Shows one of two screens, chosen by the int "type" extra. When the extra equals radioTypeCode,
 * loadContent builds a parameter map from a timestamp and fixed fields, sends it through
 * NbsRequestTask, and replaces items with the parsed RadioTypeBean list. Any other value hides the
 * search bar and uses the favourites title, leaving the list empty. Searching, by button or by the
 * Enter or Search key, sends a similar map with class "205" and the encoded keyword, then opens
 * RadioDirActivity with the result list. loadContent runs before setupViews creates the adapter,
 * so the load callback relies on arriving after onCreate has finished. onDestroy cancels whichever
 * tasks were created.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask.NbsRequestCallback;
import com.wellelor.happyboy.beans.ListBean;
import com.wellelor.happyboy.beans.RadioTypeBean;
import com.google.gson.reflect.TypeToken;

import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ui.ToastUtil;

public class RadioTypeActivity2 extends BaseActivity implements OnItemClickListener {


	private EditText searchEdit;
	private ListView listView;
	

	private SearchTypeAdapter adapter;
	private ArrayList<RadioTypeBean> items=new ArrayList<RadioTypeBean>();
	private int type;
	/**
	 * The type value that selects the live list; both loadContent and onItemClick compare the
	 * "type" extra against it.
	 */
	public static int radioTypeCode=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_search_list2);
		// A missing extra gives 0, which differs from radioTypeCode and so selects the favourites
		// branch.
		type=getIntent().getIntExtra("type", 0);
		loadContent();
		setupViews();
	}

	private void loadContent() {
		// only the live radio type loads a list; any other type hides the search bar
		if(type==radioTypeCode){
			setTitle("直播");
			Map<String,Object> parammap=new HashMap<String,Object>();
			// Computed once so that limit and time are both derived from the same instant.
			final long timestamp = NbsRequestTask.expireSeconds();
			parammap.put("window", "yssj");
			parammap.put("class", "data");
			parammap.put("site", 151);
			parammap.put("application", "klby");
			parammap.put("limit", NbsRequestTask.encodeTimestamp(timestamp));
			parammap.put("time", NbsRequestTask.subtractDay(timestamp));
			parammap.put("interface_class", 2);
			loadTask=new NbsRequestTask(this,new NbsRequestCallback(){

				@Override
				public void onSuccess(String content, String msg) {
					// On a null parse the old items are kept, but the adapter is still notified.
					ArrayList<RadioTypeBean> typeList=JsonUtils2.fromJson(content, new TypeToken<ArrayList<RadioTypeBean>>(){});
					if(typeList!=null){
						// Clearing first makes a repeated load replace the rows instead of
						// appending to them.
						items.clear();
						items.addAll(typeList);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int status, String err_info) {
					ToastUtil.showMessage(getApplicationContext(), err_info);
					
				}
				
			});
			String query=NbsRequestTask.buildQuery(parammap);
			// Passes the query string, the class value ("data" here) and the JSON form of the same
			// map, so all three describe one request.
			loadTask.execute(query,parammap.get("class").toString(),JsonUtils2.toJson(parammap));
		}else{
			// Non-live types get no search bar, and no request is made, so loadTask stays null.
			findViewById(R.id.search).setVisibility(View.GONE);
			setTitle("收藏");
		}
	}

	private void setupViews() {
		listView=(ListView) findViewById(R.id.include_listview);
		adapter=new SearchTypeAdapter(getActivity(),items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchEdit=(EditText) findViewById(R.id.include_search_edit);
		searchEdit.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey fires for both key down and key up; acting only on ACTION_UP runs one
				// search per press. Returning false lets the key still reach the editor.
				if(event.getAction()==KeyEvent.ACTION_UP && (keyCode==KeyEvent.KEYCODE_SEARCH||keyCode==KeyEvent.KEYCODE_ENTER)){
					runSearch();
				}
				return false;
			}

			
		});
		findViewById(R.id.include_search_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				runSearch();
			}
		});
	}

	private void runSearch() {
		String keyword=searchEdit.getText().toString();
		// A keyword of zero length is rejected before any request is built.
		if(TextUtils.isEmpty(keyword)){
			ToastUtil.showMessage(getActivity(), "搜索内容不能为空");
			return;
		}

		Map<String,Object> parammap=new HashMap<String,Object>();
		final long timestamp = NbsRequestTask.expireSeconds();
		parammap.put("window", "yssj");
		// The class value is "205" for search, compared with "data" for the type list.
		parammap.put("class", "205");
		parammap.put("site", 151);
		parammap.put("application", "klby");
		parammap.put("limit", NbsRequestTask.encodeTimestamp(timestamp));
		parammap.put("time", NbsRequestTask.subtractDay(timestamp));
		// The keyword is URL-encoded here, before the map is turned into the query string.
		parammap.put("k", NbsRequestTask.urlEncode(keyword));
		parammap.put("interface_class", 2);
		searchTask=new NbsRequestTask(this,new NbsRequestCallback(){

			@Override
			public void onSuccess(String content, String msg) {
				// Results are passed on as the string form of bean.list, not as objects. The title
				// is re-read from the edit text when the reply arrives, so it shows whatever the
				// field holds at that moment.
				ListBean bean=JsonUtils2.fromJson(content, ListBean.class);
				if(bean!=null){
					Intent intent=new Intent(getActivity(),RadioDirActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("search", bean.list.toString());
					intent.putExtra("title", searchEdit.getText().toString());
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(int status, String err_info) {
				ToastUtil.showMessage(getApplicationContext(), err_info);
			}
			
		});
		String query=NbsRequestTask.buildQuery(parammap);
		searchTask.execute(query,parammap.get("class").toString(),JsonUtils2.toJson(parammap));
		
	}

	/**
	 * Static adapter over the activity's items list; it shows each bean's getTitle in the shared
	 * text row layout.
	 */
	static class SearchTypeAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<RadioTypeBean> items;
		public SearchTypeAdapter(Context context,ArrayList<RadioTypeBean> itemList) {
			inflater=LayoutInflater.from(context);
			items=itemList;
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
			SearchTypeViewHolder holder;
			// A row view and holder are created only when no recycled view is supplied; otherwise
			// the holder comes from the view's tag.
			if(convertView==null){
				holder=new SearchTypeViewHolder();
				convertView=inflater.inflate(R.layout.costom_textview, null);
				holder.title=(TextView) convertView.findViewById(R.id.costom_content_textview);
				convertView.setTag(holder);
			}else{
				holder=(SearchTypeViewHolder) convertView.getTag();
			}
			holder.title.setText(items.get(position).getTitle());
			
			return convertView;
		}
		
		class SearchTypeViewHolder{
			TextView title;
		}
		
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either task may be null: loadTask when the favourites branch ran, searchTask when no
		// search was made.
		if(loadTask!=null){
			loadTask.cancel(true);
		}
		if(searchTask!=null){
			searchTask.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the live list opens RadioDirActivity, with the clicked bean under "data" and the
		// type passed along.
		if(type==radioTypeCode){
			Intent intent=new Intent(getActivity(),RadioDirActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("data", items.get(position));
			startActivity(intent);
		}
		
	}

	/**
	 * Assigned in loadContent and runSearch; onDestroy reads them to cancel requests still in
	 * flight.
	 */
	private NbsRequestTask loadTask;
	private NbsRequestTask searchTask;

}
