/*
 * Shows one page of SMS texts, either a category list (intent_small_class) or full-text search
 * results (intent_search_name). Every page load goes through pageHandler: the Message's what picks
 * the service (1 GetSmsContent, 2 SearchSms) and arg1 carries the page number. SoapRetryTask
 * reports back through onSuccess or onFailure; onSuccess parses the List property into pageData,
 * fills the list and page label, and records shownPage. The previous and next buttons and the page
 * label all feed the same handler, and tapping a text opens the SMS composer with it.
 */
package com.wellelor.happyboy.activities.sms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.data.ContentPageData;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;
import app.util.GotoPageDialog;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 经典短信内容显示
 *
 */
public class SmsContentActivity extends OnLineBaseActivity
		implements SoapCallback, View.OnClickListener {
	private ListView listView;
	private TextView pageText;
	private Button prevButton;
	private Button nextButton;
	private String pageFormat;
	private SoapRetryTask task;
	private String smallClass = null;
	/**
	 * currentPage is the page last requested and shownPage the page last displayed; onFailure
	 * copies shownPage back so navigation stays consistent.
	 */
	private int currentPage = 1;
	private int shownPage = 1;
	private ContentPageData pageData;
	protected SoapRetryTask searchTask;
	/**
	 * Set when a search name arrives and decides whether page messages use what 2 or 1.
	 */
	private boolean isSearch = false;
	private String searchName;

	@Override
	public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (pageData == null) {
			return;
		}
		// position indexes the same contents list that showList gave the adapter.
		String body = pageData.getContents().get(position);
		sendSms(body);
	}

	@Override
	public void initView() {
		setContentView(R.layout.book_list);
		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		prevButton = (Button) findViewById(R.id.btn_pre_page);
		prevButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.btn_next_page);
		nextButton.setOnClickListener(this);
		pageText = (TextView) findViewById(R.id.page);
		pageText.setOnClickListener(this);
		pageFormat = getResources().getString(R.string.page_show);
	}
	public void sendSms(String content) {
		// An empty smsto: address leaves the recipient to the user, with sms_body prefilled.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}
	@Override
	public void onSuccess(SoapObject resultObject) {
		String list = resultObject.getProperty("List").toString();
		SourceXmlPullParser parser = new SourceXmlPullParser(this);
		pageData = parser.lawsTitle(list);
		// On a null parse the old list, page label and shownPage stay as they were.
		if (pageData != null) {
			showList(pageData.getContents());
			shownPage = currentPage;
			// page_show takes two integers, the current page and the page count, e.g. 3 and 10.
			pageText.setText(String.format(pageFormat, currentPage, pageData.getPageCount()));
		}
	}

	@Override
	public void onMenuItemSelected(int featureId) {

	}
	@Override
	public void onClick(View v) {
		// Navigation is ignored until the first page has loaded.
		if (pageData == null) {
			return;
		}
		Message msg = new Message();
		switch (v.getId()) {
		case R.id.btn_pre_page:
			// Paging is bounded to 1..getPageCount(); on page 3 of 3, next does nothing.
			if (currentPage <= 1) {
				return;
			}
			if (isSearch) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			msg.arg1 = currentPage - 1;
			pageHandler.sendMessage(msg);
			break;
		case R.id.btn_next_page:
			if (currentPage >= pageData.getPageCount()) {
				return;
			}
			if (isSearch) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			msg.arg1 = currentPage + 1;
			pageHandler.sendMessage(msg);
			break;
		case R.id.page:
			new GotoPageDialog(this, pageData
					.getPageCount(), pageHandler, isSearch).show();
		}
	}

	private Handler pageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The page is set before the request returns; a failed request restores the page
			// last shown.
			currentPage = msg.arg1;
			SoapObject request = null;
			switch (msg.what) {
			// A new task is built per request and replaces the field, so onDestroy only cancels
			// the latest one.
			case 2:// 全文查询
				searchTask = new SoapRetryTask(SmsContentActivity.this,
						SmsContentActivity.this);
				request = searchTask.newRequest("SearchSms");
				request.addProperty("License", "YOUR_SERVICE_LICENSE");
				request.addProperty("Content", searchName);
				request.addProperty("CurrPage", currentPage);
				// pageSum comes from the base class and sets the page size for both queries.
				request.addProperty("PageSize", pageSum);
				searchTask.execute(request);
				break;
			case 1:// 目录查询
				task = new SoapRetryTask(SmsContentActivity.this,
						SmsContentActivity.this);
				request = task.newRequest("GetSmsContent");
				request.addProperty("License", "YOUR_SERVICE_LICENSE");
				request.addProperty("SmallClass", smallClass);
				request.addProperty("CurrPage", currentPage);
				request.addProperty("PageSize", pageSum);
				task.execute(request);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			smallClass = intent.getStringExtra("intent_small_class");
			searchName = intent.getStringExtra("intent_search_name");
		}

		// A search name takes precedence over a small class.
		if (searchName != null) {
			isSearch = true;
		}

		// With neither extra, nothing is requested and pageData stays null, so all clicks are
		// ignored.
		if (!isSearch && smallClass == null) {
			return;
		}

		Message msg = new Message();
		if (isSearch) {
			setTitle(searchName);
			msg.what = 2;
		} else {
			setTitle(smallClass);
			msg.what = 1;
		}

		msg.arg1 = currentPage;
		pageHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancel(true);
		}
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onFailure(String message) {
		// Rolls back the page set in handleMessage, e.g. a failed request for page 4 while page 3
		// is shown returns currentPage to 3.
		currentPage = shownPage;
		Toast.makeText(SmsContentActivity.this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示列表内容
	 */
	public void showList(List<String> data) {
		if (data != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.include_textview,
					data);
			listView.setAdapter(adapter);
		}
	}
}
