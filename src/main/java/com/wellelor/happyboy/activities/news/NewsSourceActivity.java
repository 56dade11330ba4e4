/*
 * Shows the news-center source list and routes a tapped source onward. onCreate reads the shared
 * NewsSourceData cache. When its "news_center" entry is expired, it sends a GetNewsSourceV1 SOAP
 * request, and onSuccess parses the reply, displays it and refreshes the cache in the background;
 * otherwise the cached list is displayed. Entries are "name|flag" strings; rows show only the
 * name, and the flag picks the next screen.
 */
package com.wellelor.happyboy.activities.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.data.NewsSourceData;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/**
 * 新闻中心类型选择界面
 */
public class NewsSourceActivity extends OnLineBaseActivity implements
		SoapCallback {

	private NewsSourceData sourceCache;
	private ListView listView;
	private SoapRetryTask soapLoader;

	/**
	 * Refresh runs on a new thread to keep it off the UI thread; nothing waits for it or reports
	 * its outcome.
	 */
	private void prefetchSources(final NewsSourceData source) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				source.refresh("news_center");
			}
		}).start();
	}

	@Override
	public void handleItemClick(AdapterView<?> adapterview, View view,
			int position, long id) {
		// Clicks are ignored until the cache holds a "news_center" list.
		if(sourceCache.get("news_center")==null)
			return;
		// 在子菜单的OnItemClick事件处理中，将选中的项的取之转换成字符串
		List<String> matchKinds = sourceCache.getList().size() != 0 ? sourceCache
				.getList() : sourceCache.get("news_center");
		// The list on screen shows only entries with at least two '|' fields
		String selected = null;
		// Counts displayable entries seen so far, because the row position indexes those entries,
		// not matchKinds.
		int shown = 0;
		for (String entry : matchKinds) {
			// The && short-circuits, so shown advances only for displayable entries. Example:
			// "A|0", "bad", "B|1" show rows A and B; position 1 passes A (shown becomes 1), skips
			// "bad" uncounted, and picks "B|1".
			if (entry.split("\\|").length >= 2 && shown++ == position) {
				selected = entry;
				break;
			}
		}
		// Null when position is past the last displayable entry.
		if (selected == null)
			return;

		// 条目格式: 名称|子来源标志，标志不为 "0" 时进入子来源列表
		String[] fields = selected.split("\\|");
		if (fields != null && fields.length >= 2) {
			selected = fields[0];
			// For "B|1" the flag is "1", so NewsSubSourceActivity opens with "news_source" set to
			// "B".
			if (!fields[1].equals("0")) {
				Intent intent = new Intent(this, NewsSubSourceActivity.class);
				intent.putExtra("news_source", selected);
				startActivity(intent);
				return;
			}

		}

		Intent intent = new Intent(this, NewsTypeActivity.class);
		intent.putExtra("news_source", selected);
		startActivity(intent);
	}

	@Override
	public void initView() {
		setContentView(R.layout.include_list);
		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Uses the same two-field filter that handleItemClick counts with, so row positions line up; a
	 * null list leaves the adapter unchanged.
	 */
	public void showSources(List<String> sourceList) {
		if (sourceList != null) {
			List<String> names = new ArrayList<String>();
			for (String entry : sourceList) {
				String[] fields = entry.split("\\|");
				if (fields != null && fields.length >= 2)
					names.add(fields[0]);
			}

			listView.setAdapter(new ArrayAdapter<String>(this,
					R.layout.include_textview, names));
		}
	}

	@Override
	public void onSuccess(SoapObject result) {
		// 取得序列化实体中的信息
		String xmlString = result.getProperty("List").toString();
		NewsSourceData subChannel = new SourceXmlPullParser(this)
				.newsSourceParse(xmlString);
		if (subChannel != null) {
			showSources(subChannel.getList());
			prefetchSources(subChannel);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("新闻中心");
		sourceCache = NewsSourceData.getInstance(NewsSourceActivity.this);
		// soapLoader is created only on this branch, so it stays null when the cached list is
		// used.
		if (sourceCache.isExpired("news_center", 30L)) {
			soapLoader = new SoapRetryTask(this, this);

			SoapObject request = soapLoader.newRequest("GetNewsSourceV1");
			request.addProperty("License", "YOUR_LICENSE_KEY");
			soapLoader.execute(request);
		} else {
			showSources(sourceCache.get("news_center"));
		}
	}

	@Override
	protected void onDestroy() {
		if (soapLoader != null) {
			soapLoader.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onMenuItemSelected(int featureId) {

	}

	@Override
	public void onFailure(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
