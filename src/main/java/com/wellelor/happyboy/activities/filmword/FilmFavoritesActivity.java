/*
 * Lists the signed-in user's favorites from a SOAP service and lets the user play an item, delete
 * one by long press, or enter a manage mode to check and delete several. Every request goes
 * through buildRequest with the user id and password from UserSettings.userInfo. Load replies
 * arrive in onSuccess, and delete replies arrive in deleteCallback, which reloads the list when
 * State is true. bottomLayout's visibility doubles as the manage-mode flag: when it is VISIBLE the
 * adapter shows checkboxes and clicks and long presses are ignored. Each row's "Check" value, "0"
 * or "1", is the selection shared by the checkboxes, the bottom buttons and the delete request.
 */
package com.wellelor.happyboy.activities.filmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.beans.MenuBean;

import app.util.AppUtils2;
import menu.ActionMenuHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;

import app.remote.SoapJsonTask;
import app.remote.JsonCallback;

public class FilmFavoritesActivity extends BaseActivity implements
		JsonCallback, View.OnClickListener {
	private final String tag = getClass().getName();

	/**
	 * getView and both list listeners test its visibility, so any change to it must be followed by
	 * notifyDataSetChanged to redraw the checkboxes.
	 */
	private LinearLayout bottomLayout;

	/**
	 * Rows with subTitle, Url, Source, Id and Check; the same list object is handed to
	 * FavoritesAdapter, so it is only changed in place.
	 */
	private List<Map<String, String>> items;

	private FavoritesAdapter adapter;

	/**
	 * The load and each delete create a fresh SoapJsonTask and pass it here rather than reusing
	 * one.
	 */
	private void sendRequest(String param, SoapJsonTask task) {
		SoapObject request = task.newRequest("Interface");
		request.addProperty("JsonStr", param);
		task.execute(request);
	}

	/**
	 * Nests twice, each Param being JSON text: mode "获取收藏" with {"UserId":"u","Passwd":"p"} yields
	 * an outer object with Mode "电视直播" whose Param is the text of {"Mode":"获取收藏","Param": text of
	 * the user object}.
	 */
	private static String buildRequest(String mode, JSONObject param)
			throws JSONException {
		JSONObject innerParam = new JSONObject();
		innerParam.put("Mode", mode);
		innerParam.put("Param", param.toString());
		JSONObject requestObj = new JSONObject();
		requestObj.put("Mode", "电视直播");
		requestObj.put("Param", innerParam.toString());
		return requestObj.toString();
	}

	/**
	 * Reads the static UserSettings.userInfo, so that must be set; FilmWordActivity opens this
	 * screen only when it holds a non-empty user id.
	 */
	private static JSONObject userParam() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("UserId", UserSettings.userInfo.getUserId());
		param.put("Passwd", UserSettings.userInfo.getPasswd());
		return param;
	}

	/**
	 * A JSON error while building the request stops here, with nothing sent and the list left as
	 * it is.
	 */
	private void loadFavorites() {
		SoapJsonTask loadTask = new SoapJsonTask(this, this);
		String param;
		try {
			param = buildRequest("获取收藏", userParam());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		sendRequest(param, loadTask);
	}

	/**
	 * Adds a "管理" title-bar item whose click shows bottomLayout, closes the title bar and redraws
	 * the rows with checkboxes. It runs in onCreate and again each time manage mode ends.
	 */
	private void setupManageMenu() {
		MenuBean menuBean = new MenuBean();
		menuBean.setTitle("管理");
		ActionMenuHelper.MenuItemClickListener mngListener = new ActionMenuHelper.MenuItemClickListener() {

			@Override
			public void onMenuItemClick(View view, int position) {
				bottomLayout.setVisibility(View.VISIBLE);
				getTitleBar().close();
				adapter.notifyDataSetChanged();
			}
		};
		getTitleBar().addMenuItem(mngListener, menuBean);
	}

	/**
	 * Shared by single and batch delete; a reply with State true triggers a full reload, which
	 * also resets every Check to "0". A reply without State is only logged.
	 */
	private JsonCallback deleteCallback = new JsonCallback() {

		@Override
		public void onSuccess(JSONObject obj) {
			AppUtils2.logWarning("删除返回", obj.toString());
			try {
				boolean state = obj.getBoolean("State");
				if (state) {
					loadFavorites();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
		}
	};

	@Override
	public void onFailure(String message) {
	}

	@Override
	public void onSuccess(JSONObject obj) {
		AppUtils2.logWarning(tag, "返回:" + obj);

		try {
			// Same reply shape as the category list: Data is array text parsed again, and the old
			// rows are cleared first.
			String dataStr = obj.getString("Data");
			JSONArray categoriArr = new JSONArray(dataStr);
			if (items.size() != 0) {
				items.clear();
			}
			JSONObject item;
			for (int i = 0; i < categoriArr.length(); i++) {
				item = categoriArr.getJSONObject(i);
				String title = item.getString("Title");
				String url = item.getString("Url");
				String sourceName = item.getString("SourceName");
				String id = item.getString("Id");
				Map<String, String> map = new HashMap<String, String>();
				map.put("subTitle", title);
				map.put("Url", url);
				map.put("Source", sourceName);
				map.put("Id", id);
				// New rows start unchecked, so a reload after a delete clears any leftover
				// selection.
				map.put("Check", "0");
				items.add(map);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Marks every row checked; there is no uncheck-all, and the cancel button clears the
		// checks instead.
		case R.id.favorite_check_all:
			for (Map<String, String> map : items) {
				map.put("Check", "1");
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.favorite_delete:
			final JSONArray deleteList = new JSONArray();
			for (Map<String, String> map : items) {
				if ("1".equals(map.get("Check"))) {
					try {
						JSONObject idObj = new JSONObject();
						// JSONTokener keeps the Id's JSON type: "42" is sent as the number 42,
						// while text that is not a number, such as abc, stays a string. A
						// malformed Id is logged and that row is left out.
						idObj.put("Id", new JSONTokener(map.get("Id")).nextValue());
						deleteList.put(idObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// With nothing checked, manage mode ends without a dialog or a request.
			if (deleteList.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("删除收藏");
				builder.setMessage("确定要删除收藏吗？");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				// The confirming action sits on the neutral button; the negative button only
				// dismisses.
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Manage mode ends before the request is sent, and rows keep their
								// Check values until a reload replaces them.
								bottomLayout.setVisibility(View.GONE);
								setupManageMenu();
								String param;
								try {
									JSONObject deleteParam = userParam();
									deleteParam.put("List", deleteList);
									param = buildRequest("删除收藏", deleteParam);
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								SoapJsonTask deleteTask = new SoapJsonTask(
										FilmFavoritesActivity.this,
										deleteCallback);
								SoapObject deleteRequest = deleteTask
										.newRequest("Interface");
								deleteRequest.addProperty("JsonStr", param);
								deleteTask.execute(deleteRequest);

							}
						});
				builder.show();

			} else {
				bottomLayout.setVisibility(View.GONE);
				setupManageMenu();
				adapter.notifyDataSetChanged();
			}
			break;

		// Every selection is cleared before leaving manage mode, so stale checks do not carry into
		// the next session.
		case R.id.favorite_cancel:
			for (Map<String, String> map : items) {
				map.put("Check", "0");
			}
			bottomLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			setupManageMenu();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		setTitle(R.string.favorites);
		ListView listView = (ListView) findViewById(R.id.common_list_view);
		bottomLayout = (LinearLayout) findViewById(R.id.favorite_bottom_layout);
		// items and adapter exist before loadFavorites sends its request, so the reply always has
		// a list to fill.
		items = new ArrayList<Map<String, String>>();
		adapter = new FavoritesAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		loadFavorites();
		setupManageMenu();
	}

	@Override
	public void onMenuItemSelected(int menuId) {

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps are ignored while in manage mode.
			if (bottomLayout.getVisibility() == View.GONE) {
				Map<String, String> item = items.get(position);
				// The play_withweb setting, false when never saved, chooses between the web player
				// and LineActivity.
				SharedPreferences preferences = getSharedPreferences("film_play_setting", MODE_PRIVATE);
				boolean playWithWeb = preferences.getBoolean("play_withweb", false);
				if (playWithWeb) {
					try {
						// Url and Source are each URL-encoded as UTF-8, so a space becomes + and &
						// becomes %26 and neither can split the query string. UTF-8 is a charset
						// every Java platform must support, so the catch is not reached in
						// practice.
						String playUrl = "http://media.example:9009/TV/Play?Url=" + 
								URLEncoder.encode(item.get("Url"), "UTF-8") + "&Title=" + URLEncoder.encode(item.get("Source"),"UTF-8");
						Intent intent = new Intent(FilmFavoritesActivity.this,
								WebPlayerActivty.class);
						intent.putExtra("url", playUrl);
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent(FilmFavoritesActivity.this,
							LineActivity.class);
					intent.putExtra("title", item.get("subTitle"));
					intent.putExtra("Url", item.get("Url"));
					intent.putExtra("Source", item.get("Source"));
					startActivity(intent);
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Long press is ignored in manage mode, but the event is still consumed by returning
			// true, so no click follows it.
			if (bottomLayout.getVisibility() == View.GONE) {
				final Map<String, String> item = items.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FilmFavoritesActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("删除收藏");
				builder.setMessage("你要把此项取消收藏吗？");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String param;
								try {
									JSONObject idObj = new JSONObject();
									// Builds the same List shape as the batch delete, with a
									// single element.
									idObj.put("Id", new JSONTokener(item.get("Id")).nextValue());
									JSONArray deleteList = new JSONArray();
									deleteList.put(idObj);
									JSONObject deleteParam = userParam();
									deleteParam.put("List", deleteList);
									param = buildRequest("删除收藏", deleteParam);
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								SoapJsonTask deleteTask = new SoapJsonTask(
										FilmFavoritesActivity.this,
										deleteCallback);
								SoapObject deleteRequest = deleteTask
										.newRequest("Interface");
								deleteRequest.addProperty("JsonStr", param);
								deleteTask.execute(deleteRequest);
							}
						});
				builder.show();
			}
			return true;
		}
	};

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag is the row position set in getView, read back here to find the map to
			// update.
			int position = (Integer) buttonView.getTag();
			Map<String, String> map = items.get(position);
			if (isChecked) {
				map.put("Check", "1");
			} else {
				map.put("Check", "0");
			}
		}
	};

	/**
	 * Recycles row views through ViewHolder, so checkbox state and visibility are rewritten on
	 * every bind, since a reused view may still carry another row's values.
	 */
	private class FavoritesAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private Activity activity;

		private List<Map<String, String>> items;

		private class ViewHolder {
			TextView label;
			CheckBox checkBox;
		}

		FavoritesAdapter(Activity activity, List<Map<String, String>> items) {
			this.activity = activity;
			this.items = items;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.favorite_cell, null);
				holder.label = (TextView) view.findViewById(R.id.cell_textview);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cell_check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String, String> map = items.get(position);
			holder.label.setText(map.get("subTitle"));
			// The listener is detached first so that setChecked on a reused view does not fire
			// checkChangeListener with the old position tag and overwrite another row's Check.
			holder.checkBox.setOnCheckedChangeListener(null);
			// Any value other than "0" is shown as checked.
			if ("0".equals(map.get("Check"))) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}
			holder.checkBox.setTag(position);
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
			// Checkbox visibility follows the manage-mode flag, which is why every mode change
			// calls notifyDataSetChanged.
			if (bottomLayout.getVisibility() == View.VISIBLE) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			return view;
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
			// The row position serves as the id; the Id from the reply is not used here.
			return position;
		}

	}
}
