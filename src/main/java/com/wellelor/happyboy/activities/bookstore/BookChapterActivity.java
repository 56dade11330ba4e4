/*
 * Lists the chapter names held in the shared BookDataStore and scrolls to the chapter the caller
 * names. A tapped chapter is saved as the book's reading position and then opened in
 * ReaderActivity. A button shows the chapter count and opens a dialog that jumps to a chapter by
 * its one-based number. onCreate reads the book source, name and url from the intent, while
 * initView also fills the list and picks the starting position.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.ReaderActivity;

import app.calendar.NumberUtils;
import app.data.BookDataStore;
import app.database2.LibraryDatabase;

import java.util.List;

public class BookChapterActivity extends OnLineBaseActivity {
	private BookDataStore dataSource;
	private String bookName;
	private String bookSource;
	private String bookUrl;
	private boolean readResult = false;
	private ListView listView;
	private Button pageButton;
	private int chapterCount;

	private void showGotoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText editText=new EditText(this);
		editText.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// Accepts digits only, so the text parses as a non-negative number; the phone
				// input type brings up a numeric keypad.
				return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		editText.setHint(R.string.str_goto_article_hint);
		builder.setView(editText).setPositiveButton(R.string.dialog_commit,  new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(TextUtils.isEmpty(editText.getText().toString().trim()))
					return;
				// Example: entering 3 selects index 2. Entering 0, or any number above
				// chapterCount, is ignored.
				int chapterNumber= NumberUtils.parseIntOrZero(editText.getText().toString().trim());
				if(chapterNumber>0&&chapterNumber<=chapterCount) {
					listView.setSelection(chapterNumber - 1);
				}
			}
		}).setNegativeButton(R.string.dialog_cancle, null);
		builder.create().show();
	}

	@Override
	public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ReaderActivity.class);

		// When the data store reports a suffix, the chapter name is appended to the chapter uri
		// after a '^'.
		if (dataSource.hasUriSuffix()) {
			intent.putExtra("Uri", dataSource.getUris().get(position) + "^" + dataSource.getChapterNames().get(position));
		} else {
			intent.putExtra("Uri", dataSource.getUris().get(position));
		}

		intent.putExtra("news_source", bookSource);
		intent.putExtra("BookName", bookName);
		intent.putExtra("BookChapter", dataSource.getChapterNames().get(position));
		intent.putExtra("position", position);
		BookInfoBean bookInfoBean = new BookInfoBean();
		bookInfoBean.setBookName(bookName);
		bookInfoBean.setChapterName(dataSource.getChapterNames().get(position));
		bookInfoBean.setSource(bookSource);
		bookInfoBean.setUrl(bookUrl);
		bookInfoBean.setRecoState(1);
		Log.i("TAG", "mUri :: " + bookUrl);
		intent.putExtra("bookInfoBean", bookInfoBean);
		// The tapped index is stored as the book's position in the BoyDb database, keyed by book
		// name and source, before the reader starts.
		LibraryDatabase database = new LibraryDatabase(this, "BoyDb");
		database.updateChapterPosition(bookName, bookSource, position);
		database.close();
		intent.putExtra("source_flag", 1);
		// Request code 200 is the one onActivityResult looks for.
		startActivityForResult(intent, 200);
		// 刚刚选中的位置保存
		listView.setSelection(position);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_book_chapter);
		dataSource = BookDataStore.getInstance(this);
		pageButton= findViewById(R.id.page);
		listView = findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		// The list is filled from the data store before the intent is read, so it shows even when
		// there is no intent.
		setChapters(dataSource.getChapterNames());
		Intent intent = getIntent();
		if (intent == null)
			return;
		int chapterPos = intent.getIntExtra("chapter_position", 0);
		readResult = intent.getBooleanExtra("read_result", false);
		bookSource = intent.getStringExtra("book_source");
		bookName = intent.getStringExtra("BookName");
		if (bookName != null) {
			setTitle(bookName);
		}
		String chapterName = intent.getStringExtra("chapter");
		if (!TextUtils.isEmpty(chapterName)) {

			// Takes the later of the passed position and the named chapter's index. For example,
			// chapter_position 5 with the name found at 12 gives 12, while a name that is not
			// found (-1) keeps 5.
			int lastPos = dataSource.getChapterNames().indexOf(chapterName);

			if (chapterPos > lastPos) {
				lastPos = chapterPos;
			}
			chapterPos = lastPos;
		}
		chapterCount=dataSource.getChapterNames().size();
		listView.setSelection(chapterPos);
		pageButton.setText("共"+chapterCount+"项");
		pageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGotoDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A positive result code from the reader is used as the chapter index to scroll to; 0 or
		// less leaves the selection as it is.
		if (requestCode == 200 && resultCode > 0) {
			listView.setSelection(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		if(intent!=null){
			bookSource = intent.getStringExtra("book_source");
			bookName = intent.getStringExtra("BookName");
			bookUrl= intent.getStringExtra("Url");
		}
	}

	@Override
	public void onMenuItemSelected(int itemId) {}

	public void setChapters(List<String> chapters) {
		// A null list leaves the current adapter in place.
		if (chapters != null) {
			listView.setAdapter(new ArrayAdapter<>(this, R.layout.include_textview, chapters));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
