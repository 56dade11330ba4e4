/*
 * Shows the playback lines for one channel. onCreate reads the title, Url and Source extras,
 * builds a nested JSON request and sends it through a SoapJsonTask whose callback is this
 * activity. onSuccess refills the shared videoList that backs the SimpleAdapter. Either an item
 * tap or a single-line reply then hands the whole list plus a position to IJKPlayerActivity. A
 * title-bar menu entry opens the same source in WebPlayerActivty instead.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.IJKPlayerActivity;
import com.wellelor.lib.beans.MenuBean;

import app.util.AppUtils2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import menu.ActionMenuHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import app.remote.SoapJsonTask;
import app.remote.JsonCallback;

public class LineActivity extends BaseActivity implements JsonCallback {
	private final String tag = getClass().getName();
	/**
	 * Both come from the launching intent and are passed on unchanged to the player and to the web
	 * play entry.
	 */
	private String source, url;
	/**
	 * Backing list of the adapter. It is changed in place and passed whole to the player, so the
	 * adapter and the player extras always refer to this one instance.
	 */
	private List<Map<String, String>> videoList;
	private SimpleAdapter adapter;
	private SoapJsonTask soapTask;

	/**
	 * Wraps param twice as text: param becomes the inner Param string, and the inner object
	 * becomes the outer Param string. For param {"Source":"s","Url":"u"}, the outer object holds
	 * the fixed Mode and an escaped inner JSON, which in turn holds the escaped param JSON.
	 */
	private static String buildRequest(String mode, JSONObject param) throws JSONException {
		JSONObject inner = new JSONObject();
		inner.put("Mode", mode);
		inner.put("Param", param.toString());
		JSONObject outer = new JSONObject();
		outer.put("Mode", "电视直播");
		outer.put("Param", inner.toString());
		return outer.toString();
	}

	/**
	 * Sends the request JSON as the JsonStr property of an Interface call; the reply arrives in
	 * this activity's onSuccess or onFailure.
	 */
	private void requestLines(String param_json){
		SoapObject request = soapTask.newRequest("Interface");
		request.addProperty("JsonStr", param_json);
		
		soapTask.execute(request);		
	}

	/**
	 * Opens the player with the full list and the tapped index, so the player receives every line
	 * and not just the chosen one.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(LineActivity.this,
					IJKPlayerActivity.class);
			intent.putExtra("position", position);
			// The cast holds because videoList is an ArrayList of HashMap rows, both of which are
			// serializable.
			intent.putExtra("data", (Serializable) videoList);
			intent.putExtra("Source", source);
			intent.putExtra("WebUrl", url);
			intent.putExtra("online_Mode", true);
			startActivity(intent);
		}
	};

	/** 添加网页播放入口 */
	private void addWebPlayMenu() {
		MenuBean bean = new MenuBean();
		bean.setTitle("网页播放");
		getTitleBar().addMenuItem(new ActionMenuHelper.MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(View v, int id) {
				try {
					  // Both values are URL-encoded so characters in the title or stream address
					  // cannot break the query string.
					  String SourceTitle = URLEncoder.encode(source, "UTF-8");  
					  String PlayUrl ="http://media.example:9009/TV/Play?Url=" + URLEncoder.encode(url, "UTF-8") + "&Title=" + SourceTitle;

					    Intent intent = new Intent(LineActivity.this, WebPlayerActivty.class);
					    intent.putExtra("url", PlayUrl);
					    startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
		}, bean);
	}

	@Override
	public void onFailure(String error) {
		AppUtils2.logWarning(tag, "返回错误:" + error);
		AppUtils2.showToast(this, error);
	}

	@Override
	public void onSuccess(JSONObject jo) {
		AppUtils2.logWarning(tag, "线路返回:" + jo);
		String Key, Name, strUrl;
		try {
			// Data is a JSON array stored as a string, so it is parsed a second time. Each element
			// needs Key, Name and Url; Name is stored as subTitle, the only column the adapter
			// shows.
			String data = jo.getString("Data");
			JSONArray ja = new JSONArray(data);
			// Cleared in place so the adapter stays bound to the same list object.
			if (videoList.size() != 0) {
				videoList.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Key = obj.getString("Key");
				Name = obj.getString("Name");
				strUrl = obj.getString("Url");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("subTitle", Name);
				map.put("Key", Key);
				map.put("Url", strUrl);
				videoList.add(map);
			}
			adapter.notifyDataSetChanged();
			// With exactly one line there is nothing to choose, so playback starts at index 0 and
			// this screen finishes, which removes it from the back stack; zero lines just leaves
			// an empty list.
			if (videoList.size() == 1) {
				// 直接播放
				Intent intent = new Intent(this, IJKPlayerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("data", (Serializable) videoList);
				intent.putExtra("Source", source);
				intent.putExtra("WebUrl", url);
				intent.putExtra("online_Mode", true);
				startActivity(intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_film_word);

		Intent intent = getIntent();

		String title = intent.getStringExtra("title");
		url = intent.getStringExtra("Url");
		source = intent.getStringExtra("Source");

		setTitle(title);

		ListView mListView = (ListView) findViewById(R.id.common_list_view);
		videoList = new ArrayList<Map<String, String>>();

		adapter = new SimpleAdapter(this, videoList,
				R.layout.costom_textview, new String[] { "subTitle" },
				new int[] { R.id.costom_content_textview });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
		
		soapTask = new SoapJsonTask(this, this);		
		try {
			JSONObject param = new JSONObject();
			// String.valueOf turns a missing extra into the text "null" rather than a JSON null.
			param.put("Source", String.valueOf(source));
			param.put("Url", String.valueOf(url));
			requestLines(buildRequest("线路", param));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		addWebPlayMenu();
	}

	@Override
	public void onMenuItemSelected(int position) {
	}

}
