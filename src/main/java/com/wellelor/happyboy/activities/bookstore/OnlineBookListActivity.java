/*
 * Pages through an online book list or search result fetched over SOAP and opens a tapped book's
 * details. Navigation goes through pageHandler: a message with what 1 requests a page of a
 * source's list and what 2 a page of a search, with arg1 as the page number. currentPage moves as
 * soon as a request is sent, and shownPage only when a reply is shown, so onFailure can roll back.
 * onCreate sends the first message, and the buttons and the page label send later ones.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.util.GotoPageDialog;
import app.util.AppUtils2;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

import app.data.OnlineBookListData;

/**
 * 
 * 网络图书列表
 */
public class OnlineBookListActivity extends OnLineBaseActivity implements
		SoapCallback, View.OnClickListener {

	private OnlineBookListData onlineBookListData;

	private TextView page;

	private Button preBtn;

	private Button nextBtn;

	/**
	 * Page last requested; it changes before the reply arrives.
	 */
	private int currentPage = 1;

	/**
	 * Page whose rows are on screen; it restores currentPage when a request fails.
	 */
	private int shownPage = 1;

	/**
	 * Format from page_show, filled with the current page and the page count.
	 */
	private String pageFormat;

	/**
	 * True when the activity was opened with a "Search" extra; paging then stays in search mode.
	 */
	private boolean isSearch = false;

	/**
	 * Source from "book_source"; it is sent as "Source" in both request kinds and checked for the
	 * two special sources on a tap.
	 */
	private String strBookName;

	private String strAddress;

	private String bookName;

	protected SoapRetryTask asyncChapters;

	private String search;

	protected SoapRetryTask asyncListTask;

	private ListView listView;

	/*
	 * 处理消息队列
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Taken from arg1 for both request kinds; pressing next on page 3 sets it to 4 before
			// the request goes out.
			currentPage = msg.arg1;
			switch (msg.what) {
			case 1:
				asyncListTask = new SoapRetryTask(OnlineBookListActivity.this,
						OnlineBookListActivity.this);
				SoapObject listSoapObject = asyncListTask
						.newRequest("GetNetworkBookListV1");
				listSoapObject.addProperty("License", "YOUR_LICENSE_KEY");

				listSoapObject.addProperty("Source", strBookName);
				listSoapObject.addProperty("Address", strAddress);
				listSoapObject.addProperty("CurrPage", currentPage);

				// the license key is left out of the log
				AppUtils2.logInfo("bookstore.OnlineBookListActivity",
						"Source=" + strBookName + ", Address=" + strAddress
								+ ", CurrPage=" + currentPage);
				asyncListTask.execute(listSoapObject);
				break;
			case 2:
				asyncChapters = new SoapRetryTask(OnlineBookListActivity.this,
						OnlineBookListActivity.this);
				SoapObject searchSoapObject = asyncChapters
						.newRequest("SearchNetworkBookV1");
				searchSoapObject.addProperty("License", "YOUR_LICENSE_KEY");

				searchSoapObject.addProperty("Source", strBookName);
				searchSoapObject.addProperty("BookName", search);
				searchSoapObject.addProperty("CurrPage", currentPage);
				asyncChapters.execute(searchSoapObject);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/*
	 * 处理搜索条目的点击事件
	 */
	@Override
	public void handleItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Both the URL list and the name list must reach position, otherwise the tap is ignored.
		if (onlineBookListData.getBookUrls().size() > position
				&& onlineBookListData.getBookNames().size() > position) {
			Intent intent = new Intent(this, BookDetailsActivity.class);
			// These two sources also get "special" and, when any exist, the ds value at the same
			// row.
			if ("爱奇电子书".equals(strBookName) || "奇书网".equals(strBookName)) {
				intent.putExtra("special", true);
				if (onlineBookListData.getDsValues().size() > 0) {
					intent.putExtra("ds",
							onlineBookListData.getDsValues().get(position));
				}
			}
			intent.putExtra("book_list",
					onlineBookListData.getBookUrls().get(position));
			intent.putExtra("book_source", strBookName);
			intent.putExtra("book_name", onlineBookListData.getBookNames().get(
					position));
			startActivity(intent);
		}

	}

	@Override
	public void onMenuItemSelected(int type) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.book_list);
		listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);

		preBtn = (Button) findViewById(R.id.btn_pre_page);
		preBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.btn_next_page);
		nextBtn.setOnClickListener(this);
		page = (TextView) findViewById(R.id.page);
		page.setOnClickListener(this);
		pageFormat = getResources().getString(R.string.page_show);

	}

	@Override
	public void onFailure(String message) {
		// Rolls back the page: from page 3, a failed request for page 4 returns currentPage to 3.
		currentPage = shownPage;
		// An "anyType{}" message, ksoap2's text for an empty element, becomes the no-search-result
		// string.
		if (message != null)
			if (message.equals("anyType{}"))
				message = getResources().getString(R.string.str_no_search);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

	}

	/*
	 * 处理Soap请求返回的数据
	 */
	@Override
	public void onSuccess(SoapObject result) {

		String content = result.getProperty("List").toString();
		SourceXmlPullParser sourceXmlPullParser = new SourceXmlPullParser(this);
		OnlineBookListData listData = sourceXmlPullParser
				.onlineBookListParse(content);
		// The parsed data may carry its own page count; only when it does not is the reply's
		// PageQty used, and parseInt throws if that is not a number.
		if (!listData.hasPageCount()) {
			listData.setPageCount(Integer.parseInt(result.
					getProperty("PageQty").toString()));
		}
		setListItems(listData.getBookNames());
		// shownPage is updated only here, after the rows are set.
		shownPage = currentPage;
		page.setText(String.format(pageFormat, currentPage, listData
				.getPageCount()));
	}

	@Override
	public void onClick(View v) {
		Message message = new Message();
		switch (v.getId()) {
		case R.id.btn_pre_page:
			// Previous is ignored on page 1 and next on the last page; otherwise the message keeps
			// the list or search mode.
			if (currentPage > 1) {

				if (isSearch) {
					message.what = 2;
				} else {
					message.what = 1;
				}
				message.arg1 = currentPage - 1;
				pageHandler.sendMessage(message);
			}
			break;
		case R.id.btn_next_page:
			if (currentPage < onlineBookListData.getPageCount()) {

				if (isSearch) {
					message.what = 2;
				} else {
					message.what = 1;
				}
				message.arg1 = currentPage + 1;
				pageHandler.sendMessage(message);
			}
			break;
		case R.id.page:

			// GotoPageDialog gets the page count, the handler and the mode.
			new GotoPageDialog(this, onlineBookListData.getPageCount(), pageHandler, isSearch).show();
			break;

		default:
			break;
		}
	}

	/**
	 * A null list leaves the current adapter in place; otherwise the ListView gets a new adapter
	 * over mList.
	 */
	public void setListItems(List<String> mList) {
		if (mList != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.include_textview, mList);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		if (intent != null) {
			search = intent.getStringExtra("Search");
			strBookName = intent.getStringExtra("book_source");
			strAddress = intent.getStringExtra("Address");
			bookName = intent.getStringExtra("bookname");
		}

		// Without a search term or a source, no request is sent and onlineBookListData stays null.
		if (search == null && strBookName == null) {
			return;
		}
		onlineBookListData = OnlineBookListData.getInstance(this);
		Message message = new Message();
		// A search term takes precedence over a source list, and the title shows the term instead
		// of bookname.
		if (search != null) {
			isSearch = true;
		}
		if (isSearch) {
			setTitle(search);
			message.what = 2;
		} else {
			setTitle(bookName);
			message.what = 1;
		}

		message.arg1 = currentPage;
		pageHandler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		// Cancels any outstanding list or search task as the activity goes away.
		if (asyncListTask != null) {
			asyncListTask.cancel(true);
		}
		if (asyncChapters != null) {
			asyncChapters.cancel(true);
		}
		super.onDestroy();
	}

}
