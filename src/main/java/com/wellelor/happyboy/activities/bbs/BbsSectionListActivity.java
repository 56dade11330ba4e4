/*
 * Shows the community's board list: four fixed entries built locally, followed by boards fetched
 * from "/section", each opening a post list when tapped. The activity is itself the callback for
 * the board request, and it appends results to the shared sections list that SectionAdapter reads.
 * When a saved token and saved user info both exist, onCreate also logs in again with the stored
 * credentials, saves the returned token and then requests "/msg/count". onResume recomputes the
 * logged-in flag from the token and rebuilds the title-bar menu, so the menu actions follow the
 * latest login state.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsSectionBean;
import com.wellelor.happyboy.activities.user.RegisterActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import menu.ActionMenuHelper;

import app.util.MessageNotifier;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 社区板块列表
 * 
 */
public class BbsSectionListActivity extends BaseActivity implements BbsRequestTask.ResultCallback {
	/**
	 * Holds the board request, and later the message-count request, so onDestroy can cancel
	 * whichever one it references.
	 */
	private BbsRequestTask sectionTask;
	private BbsRequestTask loginTask;
	
	private ListView listView;
	private SectionAdapter adapter;
	
	/**
	 * Shared by the adapter and the click listener; the four fixed entries come first, so fetched
	 * boards start at position 4.
	 */
	private ArrayList<BbsSectionBean> sections = new ArrayList<BbsSectionBean>();
	
	/**
	 * Whether row descriptions are shown; mirrors the stored "switch_home_introduction" setting,
	 * which defaults to true.
	 */
	private boolean introEnabled;
	private boolean loggedIn;
	
	/**
	 * Builds three menu entries whose labels come from one of two string arrays chosen by
	 * loggedIn, so it must run after loggedIn is set, as onResume does.
	 */
	private void setupMenu(){
		getTitleBar().clearMenu();
		MenuBean [] items = new MenuBean[3];
		String[] menuLabels;
		if(loggedIn){
			menuLabels = getResources().getStringArray(R.array.bbs_title_menu_login);
		}else{
			menuLabels = getResources().getStringArray(R.array.bbs_title_menu_loginout);
		}
		
		for(int i = 0; i < menuLabels.length; i++){
			MenuBean item = new MenuBean();
			item.setTitle(menuLabels[i]);
			items[i] = item;
		}
		setMenuItems(items);
		setTitleBarCallback(new ActionMenuHelper.MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(View view, int position) {
				// Position 0 always opens search; positions 1 and 2 open publish or the user
				// centre when logged in, otherwise login or register.
				switch (position) {
				case 0:
					Intent intent = new Intent(getContext(), BbsPostListActivity.class);
					intent.putExtra("type", "search");
					startActivity(intent);
					break;
				case 1:
					if(loggedIn){
						startActivity(new Intent(getContext(), BbsPublishPostActivity.class));
					}else{
						startActivity(new Intent(getContext(), UserLoginActivity.class));
					}
					break;
				case 2:
					if (loggedIn) {
						startActivity(new Intent(getContext(), BbsUserCenterActivity.class));
					} else {
						startActivity(new Intent(getContext(), RegisterActivity.class));
					}
					break;			

				default:
					break;
				}
			}
		});
	}
	
	private void loadMessageCount(){
		sectionTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
			
			@Override
			public void onSuccess(Object json, String message) {
				// The result arrives as an Object, so it is serialized back to JSON and parsed as
				// an Integer; a null, zero or negative count raises no notification.
				String content = JsonUtils2.toJson(json);
				Integer count = JsonUtils2.fromJson(content, Integer.class);
				if(count!=null && count>0){
					MessageNotifier.getInstance(getContext()).notifyNewMessage();
				}
			}
			
			@Override
			public void onError(int code, String error) {
				ToastUtils.showLongToast(getApplicationContext(), error);
				
			}
		});
		sectionTask.execute("/msg/count");
	}

	

	@Override
	public void onSuccess(Object json,String message){
		String jsonStr = JsonUtils2.toJson(json);
		ArrayList<BbsSectionBean> list = JsonUtils2.fromJson(jsonStr, new TypeToken<ArrayList<BbsSectionBean>>() {});
		if(list!=null && list.size() > 0){
			SPUtils.put(this, "bbs_setting", "switch_home_type", jsonStr);
			sections.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(int code,String error){
		ToastUtils.showLongToast(this, error);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hideTitleRightView();
		
		setContentView(R.layout.common_listview);
		
		// Read here so onResume can tell whether the setting changed while another screen was on
		// top.
		introEnabled = (Boolean) SPUtils.get(getApplicationContext(), "bbs_setting", "switch_home_introduction", true);
		
		listView = (ListView) findViewById(R.id.common_list_view);
		adapter = new SectionAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getContext(), BbsPostListActivity.class);
				// Passes the whole bean; the fixed entries carry negative ids -1 to -4 rather than
				// ids from the server.
				intent.putExtra("data", sections.get(position));
				startActivity(intent);
			}
		});
		bindBackButton();
		
		
		// These fixed boards are added before the request returns, so they always lead the list.
		BbsSectionBean last = new BbsSectionBean();
		last.name = "最新话题";
		last.id = -1;
		last.description = "帮盲社区的最新发表的话题";
		sections.add(last);
		
		BbsSectionBean latestReply = new BbsSectionBean();
		latestReply.name = "最新回复";
		latestReply.id = -2;
		latestReply.description = "帮盲社区的最新回复";
		sections.add(latestReply);
		
		BbsSectionBean featured = new BbsSectionBean();
		featured.id = -3;
		featured.name = "精华推荐";
		featured.description = "帮盲社区的精华推荐列表";
		sections.add(featured);
		
		BbsSectionBean hotSpeak = new BbsSectionBean();
		hotSpeak.id = -4;
		hotSpeak.name = "热门说说";
		hotSpeak.description = "帮盲社区的热门说说列表";
		sections.add(hotSpeak);
		
		sectionTask = new BbsRequestTask(this, this);
		sectionTask.execute("/section");
		
		// Logs in again only when both a saved token and saved user info exist; a failed login is
		// ignored silently.
		if(!TextUtils.isEmpty(UserSettings.getBbsUserToken(this)) && 
				UserSettings.getUserInfo(this) != null){
			loginTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
				
				@Override
				public void onSuccess(Object json, String message) {
					// The response is cast directly to String, so the login response must carry
					// the token as a plain string.
					String token = (String) json;
					UserSettings.setBbsUserToken(getApplicationContext(), token);
					// The count request is sent only after the fresh token has been stored.
					loadMessageCount();
				}
				
				@Override
				public void onError(int code, String error) {
					
				}
			});
			HashMap<String, Object> reqBody = new HashMap<String, Object>();
			reqBody.put("mobile", UserSettings.getUserInfo(this).getUserId());
			reqBody.put("password", UserSettings.getUserInfo(this).getPasswd());
			reqBody.put("rememberPassword", true);
			loginTask.execute("/user/login",JsonUtils2.toJson(reqBody));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sectionTask != null){
			sectionTask.cancel(true);
		}
		if(loginTask != null){
			loginTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cached user info and login flag each time the screen returns, such as after
		// the login or register screens.
		UserSettings.userInfo = UserSettings.getUserInfo(this);
		loggedIn = !TextUtils.isEmpty(UserSettings.getBbsUserToken(this));
		boolean introSetting = (Boolean) SPUtils.get(getApplicationContext(), "bbs_setting", "switch_home_introduction", true);
		// Refreshes the rows only when the description setting actually changed.
		if (introSetting != introEnabled && adapter !=null) {
			introEnabled = introSetting;
			adapter.notifyDataSetChanged();
		}
		setupMenu();
	}

	public class SectionAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public SectionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since the fixed entries have no server id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder keeps the two found TextViews on the recycled row through setTag, so
			// findViewById runs only when a row is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_notice, null);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.item_notice_title);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.item_notice_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BbsSectionBean section = sections.get(position);
			if (section != null) {
				viewHolder.titleView.setText(sections.get(position).name);
				viewHolder.timeView.setText(sections.get(position).description);
				// The description line uses GONE rather than INVISIBLE, so rows shrink when
				// descriptions are off.
				viewHolder.timeView.setVisibility(introEnabled ? View.VISIBLE
						: View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView timeView;
		}

	}
	
	
}
