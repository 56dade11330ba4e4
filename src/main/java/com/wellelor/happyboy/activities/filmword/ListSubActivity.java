/*
 * Lists the programmes of one source and lets the user play them or save them as favorites.
 * onCreate posts a nested JSON request built from the Source and Url extras, and onSuccess turns
 * the returned Title/Url pairs into rows of videoList for the SimpleAdapter. A tap opens either a
 * web player page or LineActivity, depending on a stored preference. A long press by a logged-in
 * user asks for confirmation, then sends an add-favorite request on its own SoapJsonTask; the
 * reply is only shown as a toast.
 */
package com.wellelor.happyboy.activities.filmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;

import app.util.AppUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import app.remote.SoapJsonTask;
import app.remote.JsonCallback;

public class ListSubActivity extends BaseActivity implements JsonCallback {
	private final String tag = getClass().getName();
	/**
	 * Source name from the intent, forwarded to LineActivity, to the web play URL and to the
	 * favorite request.
	 */
	private String source;
	private List<Map<String, String>> videoList;
	
	private SimpleAdapter adapter;
	private SoapJsonTask soapTask;

	/**
	 * Same two-level wrapping as the line request: param is serialised into the inner Param, and
	 * the inner object into the outer Param, so the server receives JSON strings nested inside
	 * JSON.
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
	 * Logs the request text, then sends it as JsonStr; the list reply comes back to this
	 * activity's onSuccess or onFailure.
	 */
	private void requestList(String param_json){
		AppUtils2.logWarning(tag, "获取数据参数：" + param_json);
		
		SoapObject request = soapTask.newRequest("Interface");
		request.addProperty("JsonStr", param_json);
		
		soapTask.execute(request);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, String> map = videoList.get(position);
			 // The play_withweb flag defaults to false, so without a saved setting a tap goes to
			 // LineActivity.
			 SharedPreferences sharedPreferences = getSharedPreferences("film_play_setting", Activity.MODE_PRIVATE);  
			  Boolean WhichActivity = sharedPreferences.getBoolean("play_withweb", false);  
			  /** 进入网页播放模块 */
			 if (WhichActivity) {
				 try {
					 // String.valueOf turns a missing Url into the text "null" before encoding;
					 // both parts are URL-encoded to keep the query string intact.
					 String  SourceUrl = URLEncoder.encode(String.valueOf(map.get("Url")), "UTF-8");
					 String SourceTitle = URLEncoder.encode(source, "UTF-8");
					String PlayUrl = "http://media.example:9009/TV/Play?Url="
							+ SourceUrl + "&Title=" + SourceTitle;
					Intent intent = new Intent(ListSubActivity.this,
							WebPlayerActivty.class);
					intent.putExtra("url", PlayUrl);
					startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				/** 进入列表播放模块 */
				Intent intent = new Intent(ListSubActivity.this,
						LineActivity.class);
				// LineActivity gets the row title, its Url and the source, and requests the
				// playback lines itself.
				intent.putExtra("title", map.get("subTitle"));
				intent.putExtra("Url", map.get("Url"));
				intent.putExtra("Source", source);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Used only for the favorite reply. On success it toasts the server's Msg text, and a reply
	 * without Msg only prints the exception. onFailure has an empty body.
	 */
	private JsonCallback responseHandler = new JsonCallback() {
		
		@Override
		public void onSuccess(JSONObject jo) {
			String RespMsg;
			try {
				RespMsg = jo.getString("Msg");
				Toast.makeText(ListSubActivity.this, RespMsg, Toast.LENGTH_SHORT).show();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String error) {
	}};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Saving needs a signed-in user with a non-empty id; otherwise a toast explains that
			// login is required.
			UserInfoBean userInfo = UserSettings.userInfo;
			
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
				// Declared final so the dialog's button listener can still read the chosen row
				// after this method has returned.
				final Map<String, String> map = videoList.get(position);
				AlertDialog.Builder ab = new AlertDialog.Builder(ListSubActivity.this);
				ab.setIcon(R.drawable.ic_launcher);
				ab.setTitle("添加收藏");
				ab.setMessage("你要把此项添加收藏吗？");
				ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) { 
							
					}
				}); 
				    
				// The confirm action sits on the neutral button; the negative button only closes
				// the dialog.
				ab.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						String param_json;
						try {
							JSONObject param = new JSONObject();
							// User id and password are read from UserSettings when the button is
							// pressed, not when the long press happened.
							param.put("UserId", String.valueOf(UserSettings.userInfo.getUserId()));
							param.put("Passwd", String.valueOf(UserSettings.userInfo.getPasswd()));
							param.put("SourceName", String.valueOf(source));
							param.put("Title", String.valueOf(map.get("subTitle")));
							param.put("Url", String.valueOf(map.get("Url")));
							param_json = buildRequest("添加收藏", param);
						} catch (JSONException e) {
							e.printStackTrace();
							// If the JSON cannot be built, nothing is sent.
							return;
						}
						
						// A separate task with responseHandler keeps the favorite reply out of
						// this activity's onSuccess, which would otherwise try to read it as a
						// list.
						SoapJsonTask soapTask = new SoapJsonTask(
								ListSubActivity.this, responseHandler);
						SoapObject request = soapTask.newRequest("Interface");
						request.addProperty("JsonStr", param_json);
						
						soapTask.execute(request);
						
					} 
				});
				    
				ab.show();
			} else{
				Toast toast = Toast.makeText(ListSubActivity.this, "您需要登录才能添加收藏", Toast.LENGTH_SHORT);
				toast.show();
			}
			
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}
	};

	@Override
	public void onFailure(String error) {
		AppUtils2.logWarning(tag, "返回错误:" + error);
		AppUtils2.showToast(this, error);
	}

	@Override
	public void onSuccess(JSONObject jo) {
		String Title, strUrl;
		AppUtils2.logWarning(tag, "返回:" + jo);

		try {
			// Data holds a JSON array as text, and each element must have Title and Url. For Data
			// [{"Title":"A","Url":"u"}], the list ends with one row shown as A. A missing key
			// stops at that element, and rows already added stay visible.
			String data = jo.getString("Data");
			JSONArray ja = new JSONArray(data);
			// Cleared in place because the adapter holds this exact list.
			if (videoList.size() != 0) {
				videoList.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Title = obj.getString("Title");
				strUrl = obj.getString("Url");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("subTitle", Title);
				map.put("Url", strUrl);
				videoList.add(map);
			}
			adapter.notifyDataSetChanged();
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
		String Url = intent.getStringExtra("Url");
		source = intent.getStringExtra("Source");

		setTitle(title);

		ListView mListView = (ListView) findViewById(R.id.common_list_view);
		videoList = new ArrayList<Map<String, String>>();

		adapter = new SimpleAdapter(this, videoList,
				R.layout.costom_textview, new String[] { "subTitle" },
				new int[] { R.id.costom_content_textview });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		// The activity itself is the callback, so the list reply is handled by onSuccess above.
		soapTask = new SoapJsonTask(this, this);
		try {
			JSONObject param = new JSONObject();
			param.put("Source", String.valueOf(source));
			param.put("Url", String.valueOf(Url));
			requestList(buildRequest("列表", param));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMenuItemSelected(int position) {
	}
}
