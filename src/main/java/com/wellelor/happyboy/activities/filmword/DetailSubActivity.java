/*
 * Shows the categories of one source, passed in as the "title" extra, fetched from a SOAP service,
 * and lets the user open a category or search within that source. onCreate builds the list, wires
 * the search box and sends a single request, and the reply comes back through onSuccess or
 * onFailure. The shared items list backs the SimpleAdapter, so it is changed in place and followed
 * by notifyDataSetChanged. Both a category click and a search pass source on to the next screen as
 * the "Source" extra.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.util.AppUtils2;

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

public class DetailSubActivity extends BaseActivity implements JsonCallback,
		View.OnClickListener {
	private final String tag = getClass().getName();

	/**
	 * Created in onCreate with this activity as its JsonCallback, so replies arrive in onSuccess
	 * and onFailure below.
	 */
	private SoapJsonTask requestTask;
	private String source;
	private EditText searchEdit;
	/**
	 * Rows keyed by "subTitle" (the text shown) and "Url"; the adapter and the item click listener
	 * read this same list object, so it is cleared and refilled rather than replaced.
	 */
	private List<Map<String, String>> items;
	private SimpleAdapter adapter;

	/**
	 * Wraps the JSON text as the JsonStr property of an "Interface" request and runs it on
	 * requestTask.
	 */
	private void fetchData(String param) {
		AppUtils2.logWarning(tag, "获取数据参数：" + param);
		SoapObject request = requestTask.newRequest("Interface");
		request.addProperty("JsonStr", param);
		requestTask.execute(request);
	}

	@Override
	public void onFailure(String message) {
		AppUtils2.logWarning(tag, "返回错误:" + message);
		AppUtils2.showToast(DetailSubActivity.this, message);
	}

	@Override
	public void onSuccess(JSONObject obj) {
		AppUtils2.logWarning(tag, "返回:" + obj);
		try {
			// Data holds the array as JSON text rather than as a nested array, so it is parsed a
			// second time here.
			String dataStr = obj.getString("Data");
			JSONArray categoriArr = new JSONArray(dataStr);
			// Old rows are dropped before the reply is copied in; a reply with an empty array
			// leaves the list empty.
			if (items.size() != 0) {
				items.clear();
			}
			JSONObject item;
			for (int i = 0; i < categoriArr.length(); i++) {
				item = categoriArr.getJSONObject(i);
				String name = item.getString("TypeName");
				String url = item.getString("Url");
				Map<String, String> map = new HashMap<String, String>();
				map.put("subTitle", name);
				map.put("Url", url);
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
		case R.id.search_submit:
			String title = searchEdit.getText().toString();
			// Empty input opens nothing, but the box is still cleared below.
			if (!TextUtils.isEmpty(title)) {
				Intent searchIntent = new Intent(DetailSubActivity.this,
						SearchActivity.class);
				searchIntent.putExtra("title", title);
				searchIntent.putExtra("Source", source);
				startActivity(searchIntent);
			}
			searchEdit.setText("");
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_first);
		source = getIntent().getStringExtra("title");
		setTitle(source);
		ListView listView = (ListView) findViewById(R.id.common_list_view);
		items = new ArrayList<Map<String, String>>();
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the key-down of Enter is handled, and a null event returns false. Enter is
				// consumed even when the box is empty, in which case the text is left as it is.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String title = searchEdit.getText().toString();
					if (!TextUtils.isEmpty(title)) {
						Intent searchIntent = new Intent(DetailSubActivity.this,
								SearchActivity.class);
						searchIntent.putExtra("title", title);
						searchIntent.putExtra("Source", source);
						startActivity(searchIntent);
						searchEdit.setText("");
					}
					return true;
				}
				return false;
			}
		});
		adapter = new SimpleAdapter(this, items, R.layout.costom_textview,
				new String[] { "subTitle" },
				new int[] { R.id.costom_content_textview });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		requestTask = new SoapJsonTask(this, this);
		// Each Param is JSON text, not an object: with source "A", {"Source":"A"} becomes text
		// under Param beside Mode "分类", and that object in turn becomes text under Param beside
		// Mode "电视直播".
		try {
			JSONObject sourceParam = new JSONObject();
			sourceParam.put("Source", source);
			JSONObject innerParam = new JSONObject();
			innerParam.put("Mode", "分类");
			innerParam.put("Param", sourceParam.toString());
			JSONObject requestObj = new JSONObject();
			requestObj.put("Mode", "电视直播");
			requestObj.put("Param", innerParam.toString());
			fetchData(requestObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMenuItemSelected(int menuId) {
		
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the same items list the adapter displays, so the Url sent matches
			// the row tapped.
			Map<String, String> item = items.get(position);
			Intent intent = new Intent(DetailSubActivity.this,
					ListSubActivity.class);
			intent.putExtra("title", item.get("subTitle"));
			intent.putExtra("Url", item.get("Url"));
			intent.putExtra("Source", source);
			startActivity(intent);
		}
	};
	
}
