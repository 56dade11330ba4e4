/*
 * Shows the categories of one news source as a list and opens the news list for a tapped category.
 * onCreate takes the source from the launching intent and sends a GetNewsTypeV1 SOAP request for
 * it. onSuccess parses the reply's "List" property and fills the list, and onFailure shows the
 * error text as a long toast. A tap starts NewsListActivity with a category bean and the same
 * source.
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

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;
import app.data.NewsTypeData;
import com.wellelor.happyboy.beans.NewsTypeBean;
import app.util.AppUtils2;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class NewsTypeActivity extends OnLineBaseActivity implements SoapCallback {
	private ListView typeListView;
	private SoapRetryTask typeTask;
	private String newsSource = null;
	private NewsTypeData newsTypeStore;

	@Override
	public void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Intent intent = new Intent(this, NewsListActivity.class);
		// The tapped position indexes the list shown by the adapter.
		NewsTypeBean type = new NewsTypeBean();
		// The list holds only category names, so the tapped name serves as both the bean's name
		// and its id.
		type.Name = type.Id = (String) adapterView.getItemAtPosition(position);
		intent.putExtra("data", type);
		intent.putExtra("source", newsSource);
		startActivity(intent);
	}

	@Override
	public void initView() {
		AppUtils2.logWarning("NewsTypeActivity", "initWidget");
		setContentView(R.layout.include_list);
		typeListView = findViewById(R.id.include_listview);
		typeListView.setOnItemClickListener(this);
	}

	@Override
	public void onSuccess(SoapObject result) {
		// Get result
		String xml = result.getProperty("List").toString();
		SourceXmlPullParser xmlParser = new SourceXmlPullParser(this);
		NewsTypeData newsData = xmlParser.newsTypeParse(xml);
		// A null parse result leaves the list as it was.
		if (newsData != null) {

			showNewsTypes(newsData.getTypeList());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			newsSource = intent.getStringExtra("news_source");

		}
		// With no source, no title is set and no request is sent, so the screen stays empty.
		if(newsSource==null){
			return;
		}
		setTitle(newsSource);
		newsTypeStore = NewsTypeData.load(this);
		typeTask = new SoapRetryTask(this, this);
		SoapObject request = typeTask.newRequest("GetNewsTypeV1");
		// The request carries a license value and the source name as SOAP properties.
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("NewsSource", newsSource);
		// The reply arrives in onSuccess. onDestroy cancels this task.
		typeTask.execute(request);
	}

	@Override
	protected void onDestroy() {
		if (typeTask != null) {
			typeTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onMenuItemSelected(int featureId) {

	}

	public void showNewsTypes(List<String> typeList) {
		// A null list keeps whatever adapter was set before.
		if (typeList != null) {
			typeListView.setAdapter(new ArrayAdapter<>(this, R.layout.include_textview, typeList));
		}
	}

	@Override
	public void onFailure(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
