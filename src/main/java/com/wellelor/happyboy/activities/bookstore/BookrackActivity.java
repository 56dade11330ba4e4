/*
 * Lists the books saved on the local bookrack and reopens or deletes them. Each row label is built
 * from a BookRecord read from the "BoyDb" database, and the two lists share indexes, so a tap
 * position picks the record directly. Tapping a book whose URL starts with "zhrs" decodes JSON
 * parameters from the rest of the URL and loads its chapters through NbsRequestTask. Any other
 * book asks the SOAP service for its chapter list and opens BookChapterActivity in onSuccess. A
 * long press deletes the book locally and, for a logged-in user, on the server as well.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsBookChapterActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.parser.SourceXmlPullParser;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;
import app.util.AppUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.database2.LibraryDatabase;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

import app.data.BookRecord;
import app.data.ChapterRecord;

import bookreader.ReaderPrefs;

import app.ui.ToastUtil;

import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;

public class BookrackActivity extends BaseActivity implements SoapCallback,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private LibraryDatabase bookDatabase;
	private List<BookRecord> bookRecords;
	private ArrayList<String> bookLabels;
	private ArrayAdapter<String> bookAdapter;
	/**
	 * Row tapped last; onSuccess and the zhrs callback read the record at this index, so it is set
	 * before any request starts.
	 */
	private int selectedIndex;
	private SoapRetryTask soapTask;
	/**
	 * Saved chapter for the tapped book, read in onItemClick and used for the request address and
	 * the chapter extras.
	 */
	private ChapterRecord chapterRecord;
	private NbsRequestTask zhrsTask;

	/**
	 * Replaces bookRecords but only appends to bookLabels, so callers clear the labels first or
	 * rows would repeat. Example: a record from source "X" gives "<name without author>,来源:X".
	 */
	private void loadBookRecords() {
		bookRecords = bookDatabase.getBookrackBooks();
		for (BookRecord record : bookRecords) {
			bookLabels.add(AppUtils2.stripAuthor(record.getBookName()) + ","
					+ "来源:" + record.getSource());
		}
	}

	/**
	 * Skips the server call without a logged-in user. The task gets no callback, so the server's
	 * reply is not handled.
	 */
	private void deleteBookRecord(String bookrackUrl) {
		if (UserSettings.userInfo==null||TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			return;
		}
		SoapRetryTask deleteTask = new SoapRetryTask(this, null);
		SoapObject request = deleteTask.newRequest("DeleteBookRecord");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("UserId", UserSettings.userInfo.getUserId());
		request.addProperty("Passwd",UserSettings.userInfo.getPasswd());
		request.addProperty("Url", bookrackUrl);
		Log.d("Service", "DeleteBookRecord");
		deleteTask.execute(request);
	}
	/**
	 * Adds interface_class 2 to the parameters, builds the query and runs it for the model named
	 * by the "class" parameter. On success the chapter list is saved to ReaderPrefs, and
	 * NbsBookChapterActivity opens at the saved position with request code 100, which
	 * onActivityResult checks. A present "data" parameter becomes an NbsBookInfoBean extra.
	 */
	public void openZhrsBook(HashMap<String,Object> params){
		params.put("interface_class", 2);
		zhrsTask = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
			@Override
			public void onSuccess(String chapter, String content) {
				BookRecord bookRecord = bookRecords.get(selectedIndex);
				Intent intent = new Intent(BookrackActivity.this, NbsBookChapterActivity.class);
				intent.putExtra("type",-1);
				intent.putExtra("news_source", bookRecord.getSource());
				intent.putExtra("BookName", bookRecord.getBookName());
				int position = bookDatabase.getChapter(bookRecord.getBookName(),bookRecord.getSource()).getPosition();
				intent.putExtra("position",position);
				intent.putExtra("source_flag", 7);
				ReaderPrefs.saveChapterList(getActivity(), chapter);
				intent.putExtra("window", (String) params.get("window"));
				intent.putExtra("site", (String) params.get("site"));
				Object dataJson = params.get("data");
				if (dataJson != null) {
					intent.putExtra("data", (Serializable) JsonUtils2.fromJson((String) dataJson, NbsBookInfoBean.class));
				}
				intent.putExtra("booktype",1);
				startActivityForResult(intent, 100);
			}

			@Override
			public void onFailure(int type, String message) {
				ToastUtil.showMessage(getApplicationContext(),message);
			}
		});
		String query = NbsRequestTask.buildQuery(params);
		String model = params.get("class").toString();
		zhrsTask.execute(query, model);
	}

	/**
	 * Runs after a tap on a non-zhrs book. The returned list is parsed only when the chapter table
	 * already has a row with the book name, and the position, name and address extras come from
	 * the saved chapter record.
	 */
	@Override
	public void onSuccess(SoapObject result) {
		String bookName = bookRecords.get(selectedIndex).getBookName();
		Intent intent = new Intent(this, BookChapterActivity.class);
		intent.putExtra("book_source", bookRecords.get(selectedIndex).getSource());
		if (bookDatabase.hasRow("chapter", "name", bookName)) {
			String content = result.getProperty("List").toString();
			if (content != null) {
				SourceXmlPullParser xmlParser = new SourceXmlPullParser(this);
				xmlParser.bookDetailsParse(content, null,
						chapterRecord.isSpecial());
			}
		}
		if (chapterRecord != null) {
			intent.putExtra("chapter_position", chapterRecord.getPosition());
			intent.putExtra("read_result", true);
			intent.putExtra("BookName", bookName);
			intent.putExtra("Url", chapterRecord.getUrl());
		}
		startActivity(intent);
	}

	/**
	 * Request and result code both 100, from the zhrs chapter screen, rebuild the labels from the
	 * database and refresh the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			//zhrs书架更新
			ToastUtils.showShortToast(BookrackActivity.this,"列表已更新");
			bookLabels.clear();
			bookAdapter.notifyDataSetChanged();
			loadBookRecords();
			bookAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_list);
		ListView listView = (ListView) findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		this.setTitle(R.string.str_bookrack);
		this.setSleepLocked(false);
		bookDatabase = new LibraryDatabase(this, "BoyDb");
		bookRecords = new ArrayList<BookRecord>();
		bookLabels = new ArrayList<String>();
		loadBookRecords();
		bookAdapter = new ArrayAdapter<String>(this,
				R.layout.include_textview, bookLabels);
		listView.setAdapter(bookAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (zhrsTask != null) {
			zhrsTask.cancel(true);
		}
		if (soapTask != null) {
			soapTask.cancel(true);
		}
		if (bookDatabase != null) {
			bookDatabase.close();
			bookDatabase = null;
		}
	}

	/**
	 * Sets selectedIndex and chapterRecord first, because both branches and their callbacks depend
	 * on them.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		chapterRecord = bookDatabase.getChapter(
				bookRecords.get(position).getBookName(), bookRecords.get(position).getSource());
		String url  = bookRecords.get(position).getUrl();
		if(url.startsWith("zhrs")) {
			// Drops the 4-character "zhrs" prefix. For example "zhrs{\"class\":\"a\"}" leaves the
			// JSON {"class":"a"}, while a bare "zhrs" leaves an empty string and reports failure.
			String paramsJson = url.substring(4,url.length());
			if (!TextUtils.isEmpty(paramsJson)) {
				HashMap<String,Object> params = JsonUtils.jsonToHashMap(paramsJson);
				openZhrsBook(params);
			} else {
				onFailure("获取失败");
			}
		}else{
			// Non-zhrs books use the same SOAP method as the details screen, addressed with the
			// saved chapter record's URL.
			soapTask = new SoapRetryTask(this, this);
			SoapObject request = soapTask.newRequest("GetNetworkBookChapterV1");
			request.addProperty("License", "YOUR_LICENSE_KEY");
			request.addProperty("Source", bookRecords.get(position).getSource());
			request.addProperty("Address", chapterRecord.getUrl());
			soapTask.execute(request);
		}

	}

	/**
	 * Asks for confirmation before deleting; returning true marks the long press as handled.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final String bookName = bookRecords.get(position).getBookName();
		final String source = bookRecords.get(position).getSource();
		final String url = bookRecords.get(position).getUrl();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getResources().getString(R.string.str_is_delete),
				AppUtils2.stripAuthor(bookName) + " " + "来源:" + source));
		builder.setPositiveButton(R.string.str_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Local rows are removed by book name, while the server delete uses the
						// URL captured when the dialog opened.
						bookDatabase.deleteByName("bookrack", bookName);
						// Records are reloaded from the database. Labels are rebuilt from them,
						// so both lists stay aligned by index.
						bookLabels.clear();
						loadBookRecords();
						bookAdapter.notifyDataSetChanged();
						deleteBookRecord(url);
					}
				});
		builder.setNegativeButton(R.string.dialog_cancle, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return true;
	}

	@Override
	public void onMenuItemSelected(int id) {

	}

	/**
	 * Shows SOAP errors and the empty zhrs parameter case as a long toast.
	 */
	@Override
	public void onFailure(String message) {
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}
}
