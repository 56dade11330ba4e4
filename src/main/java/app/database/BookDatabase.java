/*
 * Stores books with their reading position, plus two separate bookmark tables, in a SQLite file
 * named book.db managed by SQLiteOpenHelper. Books are matched by name: insertBook skips a name
 * that hasBook already finds, and updateBook, deleteBookByName and findBook all select on
 * book_name. Bookmarks carry an _id column that groups them, which the list and delete methods
 * filter on, while mark_id is each bookmark's own key. Each public query or change method takes
 * the lock on this instance, opens the database and closes it before returning, so no connection
 * is held between calls.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BookDatabase extends SQLiteOpenHelper {

	/**
	 * Schema version handed to the helper; raising it makes onUpgrade run against an existing
	 * file, and the step from 2 is what adds the time column.
	 */
	private static final int VERSION = 3;

	/**
	 * One row per book with its size and the reading position as page, paragraph and sentence
	 * within the page; time is the sort key for listBooks and findBook, newest first.
	 */
	private static final String CREATE_BOOKINFO_SQL = "Create table bookinfo"
			+ "(_id integer primary key autoincrement,"
			+ "book_bytes long,"
			+ "book_chars integer,"
			+ "page_num integer,"
			+ "page_index integer,"
			+ "paragraph_index integer,"
			+ "page_sentence_index integer,"
			+ "book_name text,"
			+ "book_path text,"
			+ "time long)";
	
	/**
	 * Here _id is not unique: it is the grouping value that listBookMarks and deleteBookMark
	 * select on, while mark_id is the row's own autoincrement key.
	 */
	private static final String CREATE_BOOK_MARK_SQL = "Create table book_mark"
			+ "(mark_id integer primary key autoincrement,"
			+ "_id integer,"
			+ "page_index integer,"
			+ "paragraph_index integer,"
			+ "page_num integer,"
			+ "page_sentence_index integer,"
			+ "book_mark_name text,"
			+ "book_bytes long)";
	
	/**
	 * Same columns as book_mark but a separate table, so these bookmarks are inserted, listed and
	 * deleted independently of the others.
	 */
	private static final String CREATE_JINGDU_BOOKMARKS_SQL = "Create table jingdu_bookmarks"
			+ "(mark_id integer primary key autoincrement,"
			+ "_id integer,"
			+ "page_index integer,"
			+ "paragraph_index integer,"
			+ "page_num integer,"
			+ "page_sentence_index integer,"
			+ "book_mark_name text,"
			+ "book_bytes long)";

	public BookDatabase(Context context) {
		// A null cursor factory means the platform's default cursor is used.
		super(context, "book.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when book.db does not exist yet, so all three tables are created together.
		database.execSQL(CREATE_BOOKINFO_SQL);
		database.execSQL(CREATE_BOOK_MARK_SQL);
		database.execSQL(CREATE_JINGDU_BOOKMARKS_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Same-version or downgrade calls change nothing.
		if (newVersion <= oldVersion) {
			return;
		}
		// From version 1 all three tables are dropped and rebuilt, so every stored book and
		// bookmark is lost; from version 2 only the time column is added and existing rows keep
		// their data.
		if (oldVersion == 1) {
			db.execSQL(" DROP TABLE IF EXISTS bookinfo");
			db.execSQL(" DROP TABLE IF EXISTS book_mark");
			db.execSQL(" DROP TABLE IF EXISTS jingdu_bookmarks");
			onCreate(db);
		} else if (oldVersion == 2) {
			String sql = "ALTER TABLE bookinfo"
					+ " add time long";
			db.execSQL(sql);
		}
	}

	public long insertBook(BookInfo bookInfo) {
		// Null or unnamed input returns 0 without touching the database; since autoincrement keys
		// start at 1, a 0 never collides with a real row id, and SQLiteDatabase.insert returns -1
		// when the insert fails.
		if (bookInfo == null || TextUtils.isEmpty(bookInfo.name)) {
			return 0;
		}
		// hasBook takes the lock and opens and closes the database itself, so it is called before
		// this method enters its own synchronized block.
		if (hasBook(bookInfo.name)) {
			return 0;
		}
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("book_name", bookInfo.name);
			values.put("book_bytes", bookInfo.bytes);
			values.put("book_chars", bookInfo.chars);
			values.put("book_path", bookInfo.path);
			values.put("paragraph_index", bookInfo.paragraphIndex);
			values.put("page_num", bookInfo.pageNum);
			values.put("page_index", bookInfo.pageIndex);
			values.put("page_sentence_index", bookInfo.pageSentenceIndex);
			values.put("time", bookInfo.time);
			long rowid = database.insert("bookinfo", null, values);
			// Closing after each call means the next method reopens the database through
			// getWritableDatabase.
			database.close();
			return rowid;
		}
	}

	/**
	 * Unlike insertBookMark, this also writes paragraph_index, which listJingduBookmarks reads
	 * back.
	 */
	public long insertJingduBookmark(BookMark bookMark) {
		synchronized (this) {
			if (bookMark == null) {
				return 0;
			}
			SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("book_mark_name", bookMark.name);
			values.put("book_bytes", bookMark.bytes);
			values.put("page_sentence_index", bookMark.pageSentenceIndex);
			values.put("page_index", bookMark.pageIndex);
			values.put("paragraph_index", bookMark.paragraphIndex);
			values.put("page_num", bookMark.pageNum);
			values.put("_id", bookMark.id);
			long rowid = database.insert("jingdu_bookmarks", null, values);
			database.close();
			return rowid;
		}
	}

	public long insertBookMark(BookMark bookMark) {
		synchronized (this) {
			if (bookMark == null) {
				return 0;
			}
			SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("book_mark_name", bookMark.name);
			values.put("book_bytes", bookMark.bytes);
			values.put("page_sentence_index", bookMark.pageSentenceIndex);
			values.put("page_index", bookMark.pageIndex);
			values.put("page_num", bookMark.pageNum);
			values.put("_id", bookMark.id);
			long rowid = database.insert("book_mark", null, values);
			database.close();
			return rowid;
		}
	}

	/**
	 * Matches the grouping column, so every book_mark row sharing this _id is removed, not a
	 * single bookmark; deleteBookMarkByMarkId removes just one.
	 */
	public void deleteBookMark(int id) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("book_mark", "_id=?", new String[] { Integer.toString(id) });
			database.close();
		}
	}

	/**
	 * Names are not unique in the schema, so all bookmarks with this name are removed at once.
	 */
	public void deleteBookMarkByName(String name) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("book_mark", "book_mark_name=?", new String[] { name });
			database.close();
		}
	}

	/**
	 * Removes a single bookmark by its own key; bookmarks are named after their sentence, so names repeat.
	 */
	public void deleteBookMarkByMarkId(int markid) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("book_mark", "mark_id=?", new String[] { String.valueOf(markid) });
			database.close();
		}
	}

	/**
	 * Removes every jingdu_bookmarks row in the group, leaving book_mark untouched.
	 */
	public void deleteJingduBookmark(int id) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("jingdu_bookmarks", "_id=?", new String[] { Integer.toString(id) });
			database.close();
		}
	}

	public void deleteJingduBookmarkByMarkId(int markid) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("jingdu_bookmarks", "mark_id=?", new String[] { String.valueOf(markid) });
			database.close();
		}
	}

	/**
	 * Only bookinfo is changed; bookmark rows are removed through their own delete methods.
	 */
	public void deleteBook(int id) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("bookinfo", "_id=?", new String[] { String.valueOf(id) });
			database.close();
		}
	}
	
	/**
	 * book_name has no unique constraint, so every row with that name goes.
	 */
	public void deleteBookByName(String name) {
		synchronized (this) {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("bookinfo", "book_name=?", new String[] { name });
			database.close();
		}
	}

	/**
	 * Rows are found by name, so the name itself cannot be changed here; every matching row gets
	 * all fields overwritten, and when no row matches nothing is written.
	 */
	public void updateBook(BookInfo bookInfo) {
		synchronized (this) {
			if (bookInfo == null || TextUtils.isEmpty(bookInfo.name)) {
				return;
			}
			SQLiteDatabase database = getWritableDatabase();
			String[] args = new String[] { bookInfo.name };
			ContentValues values = new ContentValues();
			values.put("book_name", bookInfo.name);
			values.put("book_bytes", bookInfo.bytes);
			values.put("book_chars", bookInfo.chars);
			values.put("book_path", bookInfo.path);
			values.put("page_num", bookInfo.pageNum);
			values.put("paragraph_index", bookInfo.paragraphIndex);
			values.put("page_index", bookInfo.pageIndex);
			values.put("page_sentence_index", bookInfo.pageSentenceIndex);
			values.put("time", bookInfo.time);
			database.update("bookinfo", values, "book_name=?", args);
			database.close();
		}
	}

	/**
	 * Only whether any row exists matters, so the first moveToNext decides the result.
	 */
	public boolean hasBook(String bookname) {
		synchronized (this) {
			if (bookname == null) {
				return false;
			}
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = database.query("bookinfo", new String[] { "_id" }, "book_name=?", new String[] { bookname },
					null, null, " _id desc");
			boolean found = cursor.moveToNext();
			cursor.close();
			database.close();
			return found;
		}
	}

	/**
	 * A bookmark counts as present when _id, page_index and page_sentence_index all match; name,
	 * page_num and bytes are ignored, so id 5, page 3, sentence 2 matches a stored 5/3/2 row
	 * whatever its name.
	 */
	public boolean hasBookMark(BookMark bookMark) {
		synchronized (this) {
			if (bookMark == null) {
				return false;
			}
			SQLiteDatabase database = getReadableDatabase();
			// Values become strings because selection arguments are text; the integer columns'
			// affinity converts them for the comparison.
			String id = bookMark.id + "";
			String pageIndex = bookMark.pageIndex + "";
			String pageSentenceIndex = bookMark.pageSentenceIndex + "";
			Cursor cursor = database.query("book_mark", null, "_id=? and page_index=? and page_sentence_index=?", new String[] {id, pageIndex, pageSentenceIndex}, null, null, " _id desc");
			if(cursor.getCount()==0){
				cursor.close();
				database.close();
				return false;
			}
			cursor.close();
			database.close();
			return true;
		}
	}

	/**
	 * Looks up the latest row with this name through findBook.
	 */
	public BookInfo getBook(String name) {
		return findBook(name, 0);
	}

	/**
	 * A null or empty name returns null; when several rows share the name, the one with the
	 * largest time is returned.
	 */
	public BookInfo findBook(String name, long path) {
		synchronized (this) {
			if (TextUtils.isEmpty(name)) {
				return null;
			}
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.query("bookinfo", null, "book_name=?", new String[]{name}, null, null,
					" time desc");
			// Only the first row of the time-descending result is turned into a BookInfo.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
				bookInfo.bytes = cursor.getLong(cursor.getColumnIndex("book_bytes"));
				bookInfo.chars = cursor.getInt(cursor.getColumnIndex("book_chars"));
				bookInfo.pageNum = cursor.getInt(cursor.getColumnIndex("page_num"));
				bookInfo.pageIndex = cursor.getInt(cursor.getColumnIndex("page_index"));
				bookInfo.pageSentenceIndex = cursor.getInt(cursor.getColumnIndex("page_sentence_index"));
				bookInfo.name = cursor.getString(cursor.getColumnIndex("book_name"));
				bookInfo.path = cursor.getString(cursor.getColumnIndex("book_path"));
				bookInfo.paragraphIndex = cursor.getInt(cursor.getColumnIndex("paragraph_index"));
				// getColumnIndex returns -1 when the column is absent, in which case time keeps
				// the value BookInfo already holds.
				int timeColumn = cursor.getColumnIndex("time");
				if(timeColumn > -1) {
					bookInfo.time = cursor.getLong(timeColumn);
				}
				cursor.close();
				database.close();
				return bookInfo;
			}
			cursor.close();
			database.close();
		}
		return null;
	}

	/**
	 * Returns all books newest first; an empty table gives an empty list, never null.
	 */
	public List<BookInfo> listBooks() {
		synchronized (this) {
			List<BookInfo> list = new ArrayList<>();
			SQLiteDatabase database = getReadableDatabase();
			Cursor c = database.query("bookinfo", null, null, null, null, null, " time desc");
			while (c.moveToNext()) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.id = c.getInt(c.getColumnIndex("_id"));
				bookInfo.bytes = c.getLong(c.getColumnIndex("book_bytes"));
				bookInfo.chars = c.getInt(c.getColumnIndex("book_chars"));
				bookInfo.pageNum = c.getInt(c.getColumnIndex("page_num"));
				bookInfo.pageIndex = c.getInt(c.getColumnIndex("page_index"));
				bookInfo.pageSentenceIndex = c.getInt(c.getColumnIndex("page_sentence_index"));
				bookInfo.name = c.getString(c.getColumnIndex("book_name"));
				bookInfo.path = c.getString(c.getColumnIndex("book_path"));
				bookInfo.paragraphIndex = c.getInt(c.getColumnIndex("paragraph_index"));
				int timeColumn = c.getColumnIndex("time");
				if(timeColumn > -1) {
					bookInfo.time = c.getLong(timeColumn);
				}
				list.add(bookInfo);
			}
			c.close();
			database.close();
			return list;
		}
	}

	/**
	 * Every row here shares the same _id, so ordering by _id leaves their relative order to
	 * SQLite; paragraph_index is not read into the result.
	 */
	public ArrayList<BookMark> listBookMarks(int id) {
		synchronized (this) {
			ArrayList<BookMark> list = new ArrayList<BookMark>();
			SQLiteDatabase database = getReadableDatabase();
			Cursor c = database.query("book_mark", null, "_id=?", new String[] { String.valueOf(id) }, null, null,
					" _id desc");
			while (c.moveToNext()) {
				BookMark bookMark = new BookMark();
				bookMark.markId = c.getInt(c.getColumnIndex("mark_id"));
				bookMark.id = c.getInt(c.getColumnIndex("_id"));
				bookMark.bytes = c.getLong(c.getColumnIndex("book_bytes"));
				bookMark.pageNum = c.getInt(c.getColumnIndex("page_num"));
				bookMark.pageIndex = c.getInt(c.getColumnIndex("page_index"));
				bookMark.pageSentenceIndex = c.getInt(c.getColumnIndex("page_sentence_index"));
				bookMark.name = c.getString(c.getColumnIndex("book_mark_name"));
				list.add(bookMark);
			}
			c.close();
			database.close();
			return list;
		}
	}

	/**
	 * Same shape as listBookMarks, but paragraph_index is read as well because
	 * insertJingduBookmark stores it.
	 */
	public ArrayList<BookMark> listJingduBookmarks(int id) {
		synchronized (this) {
			ArrayList<BookMark> list = new ArrayList<>();
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = database.query("jingdu_bookmarks", null, "_id=?", new String[] { String.valueOf(id) }, null,
					null, " _id desc");
			while (cursor.moveToNext()) {
				BookMark bookMark = new BookMark();
				bookMark.markId = cursor.getInt(cursor.getColumnIndex("mark_id"));
				bookMark.id = cursor.getInt(cursor.getColumnIndex("_id"));
				bookMark.bytes = cursor.getLong(cursor.getColumnIndex("book_bytes"));
				bookMark.pageNum = cursor.getInt(cursor.getColumnIndex("page_num"));
				bookMark.pageIndex = cursor.getInt(cursor.getColumnIndex("page_index"));
				bookMark.pageSentenceIndex = cursor.getInt(cursor.getColumnIndex("page_sentence_index"));
				bookMark.name = cursor.getString(cursor.getColumnIndex("book_mark_name"));
				bookMark.paragraphIndex = cursor.getInt(cursor.getColumnIndex("paragraph_index"));
				list.add(bookMark);
			}
			cursor.close();
			database.close();
			return list;
		}
	}

}
