/*
 * Shows the user's bookshelf, fetched through a GetBookshelf SOAP call, and lets the user open or
 * delete each book. bookInfoList and bookNames are parallel lists: the adapter shows bookNames,
 * and a row's position minus one indexes both, because the refresh button header sits at position
 * 0. Books with source type "zhrs" are opened through BookRequester, which saves the chapter list
 * and starts the reader. Other books go through a GetNetworkBookChapterV1 call that leads to
 * BookChapterActivity. A reader result of 100 clears the shelf and fetches it again.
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
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.parser.BookInfoParser;
import com.wellelor.happyboy.parser.SourceXmlPullParser;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;
import app.util.AppUtils2;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import bookreader.BookRequester;
import bookreader.ReaderPrefs;

import bookshelf.BookshelfService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class BookCaseActivity extends BaseActivity implements SoapCallback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private SoapRetryTask soapTask;

	private int selectedPosition;

	/**
	 * Book whose chapter request is pending. It is set in the per-request callback just before the
	 * shared onSuccess reads it through openChapterList.
	 */
	private BookInfoBean chapterBook;

	private List<BookInfoBean> bookInfoList;
	private ArrayList<String> bookNames;
	private ArrayAdapter<String> adapter;

	/**
	 * Reader launch intent built in onItemClick before the BookRequester request starts. Both
	 * BookRequester callbacks launch it, so it has to be set first.
	 */
	private Intent readerIntent;
	private BookRequester bookshelfLoader;

	private void reloadBookshelf() {

		// Without a logged-in user id there is nothing to ask for, and the shelf keeps its current
		// rows.
		if (UserSettings.userInfo == null ||  TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			return;
		}

		soapTask = new SoapRetryTask(this, new SoapCallback() {

			@Override
			public void onSuccess(SoapObject result) {
				String json = result.getProperty("strJson").toString();
				if (!TextUtils.isEmpty(json)) {
					bookInfoList = new BookInfoParser().getUserInfo(json);
					// bookNames is the adapter's own list, so it is cleared and refilled in place.
					// Each row holds the name with the author stripped, the chapter name and the
					// source.
					bookNames.clear();
					for(BookInfoBean b:bookInfoList) {
						bookNames.add(AppUtils2.stripAuthor(b.getBookName()) + ",章节名称:" + b.getChapterName() + ",来源:" + b.getSource());
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				ToastUtils.showLongToast(getBaseContext(), errorMsg);
			}
		});
		SoapObject soapRequest = soapTask.newRequest("GetBookshelf");
		soapRequest.addProperty("License", "YOUR_LICENSE_KEY");
		soapRequest.addProperty("UserId", UserSettings.userInfo.getUserId());
		soapRequest.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		soapTask.execute(soapRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_list);
		ListView listView = findViewById(R.id.include_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		setTitle(R.string.str_bookrack);
		setSleepLocked(false);
		bookInfoList = new ArrayList<>();
		bookNames = new ArrayList<>();
		Button btReload=(Button)LayoutInflater.from(this).inflate(R.layout.button,null);
		btReload.setText("刷新");
		btReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadBookshelf();
			}
		});
		// The header takes list position 0, which is why the click handlers subtract one from the
		// position.
		listView.addHeaderView(btReload);

		adapter = new ArrayAdapter<>(this, R.layout.include_textview, bookNames);
		listView.setAdapter(adapter);

		reloadBookshelf();

		bookshelfLoader=new BookRequester(this, new NbsRequestTask.NbsRequestCallback() {
			@Override
			public void onSuccess(String chapterJson, String contentJson) {

				// Stores the fetched chapter list, then starts the reader with request code 100,
				// the code that onActivityResult checks.
				ReaderPrefs.saveChapterList(getActivity(), chapterJson);
				if (readerIntent != null) {

					startActivityForResult(readerIntent, 100);
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// On failure an empty chapter list is stored, and the reader still opens the same
				// way.
				ReaderPrefs.saveChapterList(getActivity(), "");
				if (readerIntent != null) {

					startActivityForResult(readerIntent, 100);
				}

			}
		});
	}

	private void openChapterList() {

		Intent intent = new Intent(this, BookChapterActivity.class);
		// Passes the extras BookChapterActivity reads: source, current chapter name, read flag,
		// book name and url.
		intent.putExtra("book_source", chapterBook.getSource());
		intent.putExtra("chapter", chapterBook.getChapterName());
		intent.putExtra("read_result", true);
		intent.putExtra("BookName", chapterBook.getBookName());
		intent.putExtra("Url", chapterBook.getUrl());
		startActivity(intent);
	}

	@Override
	public void onFailure(String errorMsg) {
		Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(SoapObject result) {
		// Handles the GetNetworkBookChapterV1 reply for books that are not "zhrs", opening the
		// book picked in onItemClick through chapterBook.
		String json = result.getProperty("List").toString();
		// ksoap2 prints an empty element as "anyType{}".
		if (!"anyType{}".equals(json)) {
			SourceXmlPullParser parser = new SourceXmlPullParser(this);
			parser.bookDetailsParse(json, null, false);
			openChapterList();
		} else {
			ToastUtils.showLongToast(this, "获取章节失败请重试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh happens only when the reader was launched with request 100 and returns result
		// 100. The list is emptied first, so old rows are not shown while the reload runs.
		if (requestCode == 100 && resultCode == 100) {
			bookNames.clear();
			adapter.notifyDataSetChanged();
			reloadBookshelf();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the first book row gives position 1, which is index 0 in both lists.
		selectedPosition = position - 1;
		final BookInfoBean curBook=bookInfoList.get(selectedPosition);

		if("zhrs".equals(curBook.getSource_type())) {
			String infoJson = curBook.getInfo_json();
			// An empty info_json, or a map that does not parse, leaves the tap with no effect.
			if(!TextUtils.isEmpty(infoJson)){
				// info_json holds a map. Its "data" entry is itself a JSON string for
				// NbsBookInfoBean, and its "window" and "site" entries go into both the request
				// and the reader intent.
				HashMap<String,Object> infoMap=JsonUtils.jsonToHashMap(infoJson);
				if(infoMap!=null){
					NbsBookInfoBean infoBean= JsonUtils2.fromJson( (String)infoMap.get("data"),NbsBookInfoBean.class);
					if(infoBean!=null){
						HashMap<String,Object> requestMap=bookshelfLoader.buildRequestParams( (String)infoMap.get("window"), (String)infoMap.get("site"),infoBean.getUrl());
						// The intent is built before requestBook, so whichever callback runs will
						// find it.
						readerIntent=bookshelfLoader.buildChapterIntent(curBook.getSource(),curBook.getBookName(),curBook.getPosition(), (String)infoMap.get("window"), (String)infoMap.get("site"),(String)infoMap.get("data"), curBook, 2);
						readerIntent.putExtra("chapterName", curBook.getChapterName());
						bookshelfLoader.requestBook(requestMap);
					}else {
						ToastUtils.showShortToast(getApplicationContext(),"无法获取图书资源");
					}
				}
			}

		}else{

			// The reply is passed on to this activity's onSuccess or onFailure below, with the
			// tapped book kept for it.
			soapTask = new SoapRetryTask(this, new SoapCallback() {
				@Override
				public void onSuccess(SoapObject result) {
					chapterBook = curBook;
					BookCaseActivity.this.onSuccess(result);
				}

				@Override
				public void onFailure(String errorMsg) {
					BookCaseActivity.this.onFailure(errorMsg);
				}
			});
			// Asks for the chapter list at the book's source and address.
			SoapObject soapRequest = soapTask.newRequest("GetNetworkBookChapterV1");
			soapRequest.addProperty("License", "YOUR_LICENSE_KEY");
			soapRequest.addProperty("Source", curBook.getSource());
			soapRequest.addProperty("Address", curBook.getUrl());
			soapTask.execute(soapRequest);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Values captured for the dialog callback; position - 1 skips past the header row.
		final String bookName = bookInfoList.get(position - 1).getBookName();
		final String source = bookInfoList.get(position - 1).getSource();
		final String url = bookInfoList.get(position - 1).getUrl();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(String.format(getResources().getString(R.string.str_is_delete),
				 AppUtils2.stripAuthor(bookName)+",章节名称:" +bookInfoList.get(position - 1).getChapterName()+",来源:" + source));
		dialog.setPositiveButton(R.string.str_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the local copy by book name, then both parallel rows at the same index,
				// then the shelf entry by url through BookshelfService.
				AppUtils2.deleteFromDir(bookName);
				bookNames.remove(position - 1);
				bookInfoList.remove(position - 1);
				adapter.notifyDataSetChanged();
				deleteBook(url);
			}

		});
		dialog.setNegativeButton(R.string.dialog_cancle, null);
		dialog.create().show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void deleteBook(String url) {
		BookshelfService service = new BookshelfService(this);
		service.deleteBookshelfAndNotify(url);
	}

	@Override
	public void onMenuItemSelected(int itemId) {

	}

}
