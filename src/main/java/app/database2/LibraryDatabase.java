/*
 * Stores a reading app's bookshelf, per-source chapter progress and reading history in SQLite,
 * plus download, express and cloud memo tables that only the schema methods name directly. Each
 * read or write method opens the database through the helper, runs one query or statement, and
 * closes the database at the end, so calls share no open connection. Rows are located by name plus
 * a source column rather than by id, and reads sort by id descending. Only hasRow and
 * hasMatchingRow lock on the helper.
 */
package app.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

import app.data.BookRecord;
import app.data.ChapterRecord;

public class LibraryDatabase extends SQLiteOpenHelper {

    /**
     * History rows are filled with name, source, uri and position by insertHistory and
     * updateHistory, while getHistoryPath reads the chapter and path columns.
     */
    String CREATE_HISTORY_SQL = "create table if not exists history("
            + "id integer primary key autoincrement," + "name varchar" + ","
            + "source varchar" + "," + "uri varchar" + "," + "chapter varchar"
            + "," + "path varchar" + "," + "position integer" + ")";
    /**
     * Each bookrack row becomes one BookRecord in getBookrackBooks.
     */
    String CREATE_BOOKRACK_SQL = "create table if not exists bookrack("
            + "id integer primary key autoincrement," + "name varchar" + ","
            + "source varchar" + "," + "uri varchar" + "," + "chapter varchar"
            +  ")";
    /**
     * Chapter rows are matched on name plus sourcename; isboy is declared boolean, which SQLite
     * keeps as an integer, so a stored true comes back from getString as "1".
     */
    String CREATE_CHAPTER_SQL = "create table if not exists chapter("
            + "id integer primary key autoincrement," + "name varchar" + ","
            + "path varchar" + "," + "sourcename varchar" + ","
            + "isboy boolean" + "," + "position integer" + ")";
    String CREATE_DOWNLOAD_SQL = "create table if not exists download("
            + "id integer primary key autoincrement," + "name varchar" + ","
            + "uri varchar" + "," + "start long" + ","
            + "download_state varchar" + "," + "totallength long" + ","
            + "threadid INTEGER" + ")";
    
    String CREATE_EXPRESS_SQL = "create table if not exists express("
    	+ "id integer primary key autoincrement," + "name varchar" + ","
    	+ "billNo varchar" + ")";
    String CREATE_CLOUD_MEMO_SQL = "create table if not exists cloudMemo("
    	+ "id integer primary key autoincrement," + "_id integer" + ","
    	+ "user_id varchar" + ","+ "passwd varchar"+ ","
    	+ "title varchar" + ","+ "contents varchar"+ ","
    	+ "create_time varchar" + ")";

    /**
     * Passing a null factory makes the helper use the default cursor.
     */
    public LibraryDatabase(final Context context, final String name,
            int version) {
        this(context, name, null, version);
    }

    /**
     * Opens at schema version 4; a file created at a lower version goes through onUpgrade, which
     * drops every table.
     */
    public LibraryDatabase(final Context context, final String name) {
        this(context, name, 4);
    }

    public LibraryDatabase(final Context context, final String name,
            final SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Matches bookrack rows on name and on source equal to the path argument, then writes
     * sourcename into the chapter column; name and source are set to the same values they were
     * matched on, so only chapter changes.
     */
    public void updateBookChapter(String name, String path, String sourcename) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("name", name);
        values.put("source", path);
        values.put("chapter", sourcename);

        database.update("bookrack", values, "name = ? and source = ?",
                new String[] { name, path });
        database.close();

    }

    /**
     * Unlike updateBookChapter, source is matched against sourcename, and uri and chapter are
     * replaced; with no matching row the update affects zero rows and inserts nothing, so a new
     * entry needs insertBookrack.
     */
    public void updateBookrack(String name, String path, String sourcename,
            String chaptername) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("name", name);
        values.put("uri", path);
        values.put("source", sourcename);
        values.put("chapter", chaptername);

        database.update("bookrack", values, "name = ? and source = ?",
                new String[] { name, sourcename });
        database.close();
    }

    /**
     * Rewrites uri and position on every history row with this name and source; zero matches
     * changes nothing.
     */
    public void updateHistory(String name, String path, String sourcename,
            int position) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("name", name);
        values.put("uri", path);
        values.put("source", sourcename);
        values.put("position", position);

        database.update("history", values, "name = ? and source = ?",
                new String[] { name, sourcename });
        database.close();
    }

    /**
     * table goes into the statement as given, so it must name an existing table with a name
     * column; every row with that name is removed, not just one.
     */
    public void deleteByName(final String table, final String name) {
        final SQLiteDatabase database;

        database = this.getWritableDatabase();

        String where = "name = ?";
        database.delete(table, where, new String[] { name });

        database.close();
    }

   

    /**
     * Returns every shelf entry newest first, because id autoincrements and the query sorts by id
     * descending.
     */
    public List<BookRecord> getBookrackBooks() {
       final List<BookRecord> bookRecords = new ArrayList<BookRecord>();
       
        Cursor cursor;
        SQLiteDatabase database;
        int index_bookname;
        int index_path;
        int index_chaptername;
        int index_sourcename;
        String name, path, chaptername,sourcename;

 

        database = this.getReadableDatabase();

 
        cursor = database.query("bookrack", null, null, null, null, null,
                " id desc");

       index_bookname =  cursor.getColumnIndex("name");
       index_path =  cursor.getColumnIndex("uri");
       index_sourcename =  cursor
                .getColumnIndex("source");
       index_chaptername =  cursor
                .getColumnIndex("chapter");

        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and the list is returned empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            name = cursor.getString(index_bookname);
            path = cursor.getString(index_path);
            sourcename = cursor.getString(index_sourcename);
            chaptername = cursor.getString(index_chaptername);

            BookRecord book = new BookRecord();
            book.setName(name);
            book.setUri(path);
            book.setSource(sourcename);
            book.setChapter(chaptername);

            bookRecords.add(book);

            cursor.moveToNext();
        }

        database.close();
        cursor.close();

        return bookRecords;
    }

    /**
     * Finds history rows whose chapter column equals name, takes their path column, and returns
     * what AppUtils2.readFileText gives for that path rather than the path itself.
     */
    public String getHistoryPath(String name) {

        String path = null;
        Cursor cursor;
        SQLiteDatabase database;
        int index_path;

        database = this.getReadableDatabase();

        cursor = database.query("history", null, "chapter = ?",
                new String[] { name }, null, null, " id desc");
        index_path = cursor.getColumnIndex("path");

        // Each row overwrites path and rows arrive by id descending, so with matches at ids 7 and
        // 3 the path kept is from id 3; with no match path stays null when passed on.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            path = cursor.getString(index_path);
            cursor.moveToNext();
        }

        database.close();
        cursor.close();
        return AppUtils2.readFileText(path);

    }

    /**
     * Fills one ChapterRecord from rows matching name and sourcename; with no match the record is
     * returned exactly as constructed.
     */
    public ChapterRecord getChapter(String name, String sourcename) {

        String path, sname;
        String isboy;
        int posotion;
        Cursor cursor;
        SQLiteDatabase database;

        int index_sourcename;
        int index_path;
        int index_isboy;
        int index_position;

        database = this.getReadableDatabase();
        cursor = database.query("chapter", null,
                "name = ? and sourcename = ?", new String[] { name, sourcename }, null,
                null, " id desc");

        index_sourcename = cursor.getColumnIndex("sourcename");
        index_isboy = cursor.getColumnIndex("isboy");
        index_path = cursor.getColumnIndex("path");
        index_position = cursor.getColumnIndex("position");

        ChapterRecord chapter = new  ChapterRecord();
        // Each row overwrites every field, so with matches at ids 9 and 4 the record ends up
        // holding the values of id 4.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            sname = cursor.getString(index_sourcename);
            path = cursor.getString(index_path);
            isboy = cursor.getString(index_isboy);
            // position is read as text and parsed, so a null or non-numeric stored value makes
            // Integer.parseInt throw NumberFormatException.
            posotion = Integer.parseInt(cursor.getString(index_position));

            chapter.setSourceName(sname);
            chapter.setPath(path);
            chapter.setIsBoy(isboy);
            chapter.setPosition(posotion);

            cursor.moveToNext();
        }

        database.close();
        cursor.close();
        return chapter;

    }
    /**
     * Always adds a new row even if the same name and source already exist; hasMatchingRow can
     * check for one first.
     */
    public void insertBookrack(String name, String path, String sourcename,
            String chaptername) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("name", name);
        values.put("uri", path);
        values.put("source", sourcename);
        values.put("chapter", chaptername);

        database.insert("bookrack", null, values);

        database.close();
    }

    /**
     * path is not set here and stays null until updateChapterPath writes it; isboy is stored as 1
     * or 0.
     */
    public void insertChapter(String name, String sourcename, boolean isboy,
            int position) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("name", name);
        values.put("sourcename", sourcename);
        values.put("isboy", isboy);
        values.put("position", position);

        database.insert("chapter", null, values);

        database.close();
    }

    /**
     * Writes name, uri, source and position only; chapter and path are not set by this insert.
     */
    public void insertHistory(String name, String path, String sourcename,
            int position) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("name", name);
        values.put("uri", path);
        values.put("source", sourcename);
        values.put("position", position);

        database.insert("history", null, values);
        database.close();
    }

    /**
     * Reports whether any row in tableName has column name equal to value; both identifiers are
     * placed into the SQL text as given, so they must be real table and column names, and only
     * value is bound. A null value returns false before the database is opened.
     */
    public boolean hasRow(String tableName, String name, String value) {

        // Serializes this check with hasMatchingRow; the other methods here do not take this lock.
        synchronized (this) {
            boolean founded = false;

            if(value == null ) return founded;
            
            SQLiteDatabase database;
            Cursor cursor;

            database = this.getReadableDatabase();
            // The query runs inside a transaction that is marked successful and ended before
            // close; it changes no data.
            database.beginTransaction();

            cursor = database.query(tableName, null, name + " = ?",
                    new String[] { value }, null, null, " id desc");

            if (cursor.getCount() > 0) {
                founded = true;
            }
            
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            cursor.close();

            return founded;

        }
    }
    /**
     * Like hasRow but both columns must match; only value1 is tested for null.
     */
    public boolean hasMatchingRow(String tableName, String name1,
            String value1, String name2, String value2) {

        synchronized (this) {
            boolean founded = false;
            
            if(value1 == null ) return founded;

            SQLiteDatabase database;
            Cursor cursor;
            database = this.getReadableDatabase();
            database.beginTransaction();

            cursor = database.query(tableName, null, name1 + " = ? and "
                    + name2 + " = ?", new String[] { value1, value2 }, null,
                    null, " id desc");

            if (cursor.getCount() > 0) {
                founded = true;
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            cursor.close();

            return founded;

        }
    }

    /**
     * Sets position on every chapter row with this name and sourcename; other columns keep their
     * values.
     */
    public void updateChapterPosition(String name, String sourcenanme,
            int targetPosition) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("position", targetPosition);

        String where = "name = ? and sourcename = ?";
        database.update("chapter", values, where, new String[] {name,sourcenanme});
        database.close();
    }

    /**
     * Same match as updateChapterPosition, writing path instead.
     */
    public void updateChapterPath(String name, String sourcenanme,
            String targetPath) {

        ContentValues values;
        SQLiteDatabase database;

        database = getWritableDatabase();
        values = new ContentValues();
        values.put("path", targetPath);

        String where = "name = ? and sourcename = ?";
        database.update("chapter", values, where, new String[] {name,sourcenanme});
        database.close();
    }

    /**
     * Creates all seven tables; download_info is defined inline rather than through a field.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_HISTORY_SQL);
        db.execSQL(CREATE_BOOKRACK_SQL);
        db.execSQL(CREATE_DOWNLOAD_SQL);
        db.execSQL(CREATE_CHAPTER_SQL);
        db.execSQL(CREATE_EXPRESS_SQL);
        db.execSQL(CREATE_CLOUD_MEMO_SQL);
        db.execSQL("create table if not exists " + "download_info"
                + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "thread_id integer, "
                + "start_pos integer, "
                + "end_pos integer,"
                + " compelete_size integer," + "url char,"
                + "name text,localpath text, max integer, downloadState integer)");
    }

    /**
     * Any version change drops all seven tables and rebuilds them empty through onCreate, whatever
     * oldVersion is, so shelf, history and chapter rows do not survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 升级的时候。：先删除老的表
        String sql = " DROP TABLE IF EXISTS " + "history";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS " + "bookrack";
        db.execSQL(sql);
        
        sql = " DROP TABLE IF EXISTS " + "download";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS " + "chapter";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS " + "express";
        db.execSQL(sql);
        
        sql = " DROP TABLE IF EXISTS " + "cloudMemo";
        db.execSQL(sql);
        
        
        // 删除老的下载表
        String sql2 = " DROP TABLE IF EXISTS " + "download_info";
        db.execSQL(sql2);

        // 创新新的表
        onCreate(db);
    }

}
