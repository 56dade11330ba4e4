/*
 * Lists the signed-in user's reading history, fetched by a remote GetBookRecord call, and reopens
 * a chosen book at its saved chapter. books and bookLabels are parallel lists behind an adapter
 * whose ListView has a refresh-button header, so each row position is one more than its list
 * index. A tap on a "zhrs" record goes through BookRequester, whose callbacks store the chapter
 * list and start chapterIntent with request code 100. Other records request
 * GetNetworkBookChapterV1 with this activity as callback, and onSuccess then opens
 * BookChapterActivity for the record held in position. A long tap deletes a record after
 * confirmation.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.parser.BookInfoParser;
import com.wellelor.happyboy.parser.SourceXmlPullParser;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;
import app.util.AppUtils2;

import bookshelf.BookRecordService;

import bookreader.BookRequester;
import bookreader.ReaderPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

/**
 * 阅读历史记录
 * 
 * 
 */
public class HistoryActivity extends BaseActivity implements SoapCallback,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Display text per record, in the same order as books; the adapter wraps this list, so it is
	 * changed in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<String> bookLabels;

	private ArrayAdapter<String> arrayAdapter;

	private SoapRetryTask mySoapHelper;

	private List<BookInfoBean> books;

	/**
	 * Index into books of the last tapped record, set by onItemClick and read by openChapter when
	 * the chapter reply arrives.
	 */
	private int position;

	private BookRequester bookRequester;
	/**
	 * Intent built for the last "zhrs" tap; BookRequester's callbacks launch it once the chapter
	 * list request ends.
	 */
	private Intent chapterIntent;

	/**
	 * Receives failures of chapter requests made with this activity as callback; the refresh
	 * request has its own handler.
	 */
	@Override
	public void onFailure(String message) {

		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();

	}

	/**
	 * Does nothing unless a user id is set. A non-empty reply replaces both books and bookLabels,
	 * which must stay index-aligned because clicks index books by row. An empty reply leaves the
	 * current rows shown.
	 */
	private void refreshRecords() {
		UserInfoBean userInfo = UserSettings.userInfo;
		if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
			return;
		}
		mySoapHelper = new SoapRetryTask(this, new SoapCallback() {
			@Override
			public void onSuccess(SoapObject result) {
				String json = result.getProperty("strJson").toString();
				if (!TextUtils.isEmpty(json)) {
					BookInfoParser parser = new BookInfoParser();
					books = parser.getUserInfo(json);
					bookLabels.clear();
					for (BookInfoBean b : books) {
						// Each label is the book name passed through stripAuthor, followed by the
						// chapter name and the source.
						bookLabels.add(AppUtils2.stripAuthor(b.getBookName()) + ",章节名称:" + b.getChapterName() + ",来源:" + b.getSource());
					}
					arrayAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String message) {
				ToastUtils.showLongToast(getBaseContext(), message);
			}
		});

		SoapObject object = mySoapHelper.newRequest("GetBookRecord");
		object.addProperty("License", "YOUR_LICENSE_KEY");

		// Credentials come from the shared UserSettings.userInfo checked at the top.
		object.addProperty("UserId", UserSettings.userInfo.getUserId());
		object.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		mySoapHelper.execute(object);
	}

	/**
	 * Reads the record at position, so position must still hold the tapped index when the reply
	 * arrives; "read_result" true is sent with the source, chapter, name and URL.
	 */
	private void openChapter() {
		Intent intent = new Intent(HistoryActivity.this,
				BookChapterActivity.class);
		intent.putExtra("book_source", books.get(position).getSource());
		intent.putExtra("chapter", books.get(position).getChapterName());
		intent.putExtra("read_result", true);
		intent.putExtra("BookName", books.get(position).getBookName());
		intent.putExtra("Url", books.get(position).getUrl());
		startActivity(intent);
	}

	@Override
	public void onSuccess(SoapObject soapObject) {
		String content = soapObject.getProperty("List").toString();

		// ksoap2 prints an empty element as "anyType{}".
		if (!"anyType{}".equals(content)) {
			SourceXmlPullParser sourceXmlPullParser = new SourceXmlPullParser(
					this);
			// The chapter data is handed to SourceXmlPullParser before BookChapterActivity starts;
			// openChapter itself passes only the record fields.
			sourceXmlPullParser.bookDetailsParse(content, null, false);
			openChapter();
		} else {
			ToastUtils.showLongToast(this, "获取章节失败请重试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the chapterIntent launch; a result of 100 empties the list at once and
		// reloads the history from the server.
		if (requestCode == 100 && resultCode == 100) {
			bookLabels.clear();
			arrayAdapter.notifyDataSetChanged();
			refreshRecords();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_list);
		ListView listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		this.setTitle(R.string.str_history);
		setSleepLocked(false);
		// Both lists exist before refreshRecords runs, so its callback can fill them.
		books = new ArrayList<BookInfoBean>();
		bookLabels = new ArrayList<>();
		View v = LayoutInflater.from(this).inflate(R.layout.button, null);
		Button button = (Button) v;
		button.setText("刷新");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshRecords();
			}
		});
		// The header takes row 0, which is why both click handlers subtract one.
		listView.addHeaderView(v);

		arrayAdapter = new ArrayAdapter<>(this,
				R.layout.include_textview, bookLabels);

		listView.setAdapter(arrayAdapter);

		refreshRecords();
		// Success and failure both start chapterIntent, but failure first stores an empty string
		// as the chapter list in place of any earlier one.
		bookRequester = new BookRequester(this, new NbsRequestTask.NbsRequestCallback() {
			@Override
			public void onFailure(int errorCode, String error) {
				ReaderPrefs.saveChapterList(getActivity(), "");
				if (chapterIntent != null) {
					startActivityForResult(chapterIntent, 100);
				}
			}

			@Override
			public void onSuccess(String data, String imageUrl) {
				ReaderPrefs.saveChapterList(getActivity(), data);
				if (chapterIntent != null) {
					startActivityForResult(chapterIntent, 100);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Row 0 is the refresh header, so row 1 maps to books[0].
		position = pos - 1;
		BookInfoBean b = books.get(position);
		// "zhrs" records carry their request data in info_json: "window" and "site" build the
		// request, and "data" is parsed as NbsBookInfoBean for its URL. A null bean shows a toast,
		// while empty JSON or a null map does nothing.
		if ("zhrs".equals(b.getSource_type())) {
			String infoJson = b.getInfo_json();
			if (!TextUtils.isEmpty(infoJson)) {
				HashMap<String, Object> map = JsonUtils.jsonToHashMap(infoJson);
				if (map != null) {
					NbsBookInfoBean bean = JsonUtils2.fromJson((String) map.get("data"), NbsBookInfoBean.class);
					if (bean != null) {
						HashMap<String, Object> reqMap = bookRequester.buildRequestParams((String) map.get("window"), (String) map.get("site"), bean.getUrl());
						chapterIntent = bookRequester.buildChapterIntent(b.getSource(), b.getBookName(),
								b.getPosition(), (String) map.get("window"), (String) map.get("site"),
								(String) map.get("data"), b, 2);
						// Passes the saved chapter name along so the reader can open at it.
						chapterIntent.putExtra("chapterName", b.getChapterName());
						bookRequester.requestBook(reqMap);
					} else {
						ToastUtils.showShortToast(getApplicationContext(), "无法获取图书资源");
					}
				}
			}
		} else {
			// Other sources ask the server for the chapter list by source and address; onSuccess
			// or onFailure in this class handles the reply.
			mySoapHelper = new SoapRetryTask(this, this);
			SoapObject object = mySoapHelper.newRequest("GetNetworkBookChapterV1");
			object.addProperty("License", "YOUR_LICENSE_KEY");
			object.addProperty("Source", b.getSource());
			object.addProperty("Address", b.getUrl());
			mySoapHelper.execute(object);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// pos includes the header, so the record index is pos - 1. On confirmation the files
		// stored under the book name are deleted, the row is removed from both parallel lists at
		// the same index, and the record for the URL is removed.
		final String name = books.get(pos - 1).getBookName();
		final String source = books.get(pos - 1).getSource();
		final String url = books.get(pos - 1).getUrl();
		// This final copy is captured by the dialog listener; it shadows the field, which stays
		// untouched.
		final int position = pos;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(String.format(getResources().getString(
				R.string.str_is_delete), AppUtils2.stripAuthor(name)+",章节名称:"+books.get(pos-1).getChapterName()+",来源:"+source));
		builder.setPositiveButton(R.string.str_delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						AppUtils2.deleteFromDir(name);
						bookLabels.remove(position - 1);
						books.remove(position - 1);
						arrayAdapter.notifyDataSetChanged();
						// 删除阅读记录
						removeRecord(url);
					}
				});

		builder.setNegativeButton(R.string.dialog_cancle, null);

		builder.create().show();

		// Returning true consumes the long press, so no item click follows.
		return true;
	}

	/**
	 * 删除阅读记录
	 * 
	 * @param url
	 *            图书地址
	 */
	private void removeRecord(String url) {
		new BookRecordService(this).deleteRecord(url);
	}

	@Override
	public void onMenuItemSelected(int type) {

	}

}
