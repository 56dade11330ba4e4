/*
 * Lists the sub-sources of one news source and opens NewsTypeActivity for the tapped one. With a
 * "news_source" extra, it puts that name in the title and requests GetNewsSubSourceV1 for that
 * source. onSuccess parses the "List" reply, shows it and refreshes the shared NewsSubChannelData
 * cache on a background thread. Without the extra, it shows what the cache holds under
 * "news_sub_source".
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

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.data.NewsSubChannelData;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/**
 * 新闻中心子来源选择界面
 */

public class NewsSubSourceActivity extends OnLineBaseActivity implements
		SoapCallback {

	private String sourceName = null;

	private NewsSubChannelData subSourceCache;
	private SoapRetryTask soapLoader;

	private ListView listView;

	/**
	 * Refresh runs off the UI thread; its result is neither awaited nor reported.
	 */
	private void prefetchSubSources(final NewsSubChannelData data) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				data.refresh("news_sub_source");
			}
		}).start();
	}

	@Override
	public void handleItemClick(AdapterView<?> adapterview, View view,
			int position, long id) {
		// Clicks are ignored until the cache holds a "news_sub_source" list.
		if(subSourceCache.get("news_sub_source") == null)
			return;
		// 在子菜单的OnItemClick事件处理中，将选中的项的取之转换成字符串
		List<String> matchKinds = subSourceCache.getList().size() != 0 ? subSourceCache
				.getList() : subSourceCache.get("news_sub_source");
		// Rows show entries unfiltered, so position indexes matchKinds directly, and the whole
		// entry string becomes the "news_source" extra.
		String subSource = matchKinds.get(position);
		Intent intent = new Intent(this, NewsTypeActivity.class);
		intent.putExtra("news_source", subSource);
		startActivity(intent);

	}

	@Override
	public void initView() {
		setContentView(R.layout.include_list);
		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onSuccess(SoapObject result) {
		// 取得序列化实体中的信息
		String xmlString = result.getProperty("List").toString();
		NewsSubChannelData subChannel = new SourceXmlPullParser(this)
				.newsSubChannelParse(xmlString);
		if (subChannel != null) {
			showSubSources(subChannel.getList());
			prefetchSubSources(subChannel);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			sourceName = intent.getStringExtra("news_source");
		}
		subSourceCache = NewsSubChannelData
				.getInstance(NewsSubSourceActivity.this);

		// soapLoader is created only here, so onDestroy sees null when the cached list is shown.
		if (sourceName != null) {
			setTitle(sourceName);
			soapLoader = new SoapRetryTask(this, this);

			SoapObject request = soapLoader.newRequest("GetNewsSubSourceV1");
			request.addProperty("License", "YOUR_LICENSE_KEY");
			request.addProperty("Source", sourceName);
			soapLoader.execute(request);
		} else {
			showSubSources(subSourceCache.get("news_sub_source"));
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

	/**
	 * Unlike the source screen, entries are displayed as they are, without splitting on '|'; a
	 * null list leaves the adapter unchanged.
	 */
	public void showSubSources(List<String> subSourcesList) {
		if (subSourcesList != null) {
			listView.setAdapter(new ArrayAdapter<String>(this,
					R.layout.include_textview, subSourcesList));
		}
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
