/*
 * Stores per-thread download progress in a "download" table of the database that LibraryDatabase
 * opens under "BoyDb". Each row holds a uri, a thread id, the bytes that thread has written
 * ("start"), the task name, the total length and a state string. Task-level lookups match on name
 * and thread-level ones on uri. Every method takes a database from the shared helper, runs one
 * statement or query, and closes that database before it returns; close releases the helper
 * itself.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.PreferenceIdentity;
import app.database2.LibraryDatabase;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDao {

    /**
     * Shared by every method. queryTasks, taskExists and saveThreadProgress also lock on it, so
     * those three exclude each other; the other methods take no lock.
     */
    private LibraryDatabase helper;

    public DownloadDao(Context context) {
        helper = new LibraryDatabase(context, "BoyDb");
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * 删除任务
     *
     * @param bookName
     */
    public void deleteTask(String bookName) {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Matches on name only, so every thread row of a multi-thread task is removed in one
        // statement.
        sqLiteDatabase.execSQL("delete from download where name=?",
                new Object[]{bookName});
        sqLiteDatabase.close();
    }

    /**
     * 获取每个线程已经下载的数据长度
     *
     * @param path
     */
    public Map<Integer, Integer> loadThreadProgress(String path) {
        // Builds a threadid to start map from all rows with this uri. An unknown uri gives an
        // empty map, which FileDownloader2 treats as a fresh download. If two rows share a thread
        // id, the later cursor row overwrites the earlier one.
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "select threadid, start from download where uri=?", new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        sqLiteDatabase.close();
        return data;
    }

    public synchronized List<PreferenceIdentity> queryTasks(String state,
                                                         String mark) {
        // Locks both this instance, through the synchronized method, and the helper.
        synchronized (helper) {
            List<PreferenceIdentity> tasks = new ArrayList<PreferenceIdentity>();
            SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            // state is used as the whole where clause, for example "download_state = ?", and mark
            // fills its single placeholder. Rows come back newest id first.
            Cursor cursor = sqLiteDatabase.query("download",
                    null, state, new String[]{mark},
                    null, null, " id desc");
            int nameIndex = cursor.getColumnIndex("name");
            int uriIndex = cursor.getColumnIndex("uri");
            int startIndex = cursor.getColumnIndex("start");
            int totalLengthIndex = cursor.getColumnIndex("totallength");
            int threadIdIndex = cursor.getColumnIndex("threadid");
            int stateIndex = cursor.getColumnIndex("download_state");
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PreferenceIdentity task = new PreferenceIdentity();
                task.setName(cursor.getString(nameIndex));
                task.setUri(cursor.getString(uriIndex));
                task.setDownloadState(cursor.getString(stateIndex));
                // These numeric columns are read as strings and parsed, so a null or non-numeric
                // value throws NumberFormatException out of the method.
                task.setDownloaded(Long.parseLong(cursor.getString(startIndex)));
                task.setTotalLength(Long.parseLong(cursor.getString(totalLengthIndex)));
                task.setThreadId(Integer.parseInt(cursor.getString(threadIdIndex)));

                tasks.add(task);
                cursor.moveToNext();
            }
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            cursor.close();
            return tasks;
        }
    }

    public String queryState(String bookName) {
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("download",
                null, "name = ?", new String[]{bookName},
                null, null, " id desc");
        int stateIndex = cursor.getColumnIndex("download_state");
        cursor.moveToFirst();
        String result = "";
        // Rows arrive in descending id order, so the loop ends holding the state of the lowest-id
        // row with this name. With no matching row the result stays "".
        while (!cursor.isAfterLast()) {
            result = cursor.getString(stateIndex);
            cursor.moveToNext();
        }
        sqLiteDatabase.close();
        cursor.close();
        return result;
    }

    /**
     * 文件下载记录是否存在
     */
    public boolean taskExists(String name) {
        synchronized (helper) {
            // A null name returns false before the database is opened.
            if (name == null) {
                return false;
            }
            boolean result = false;
            SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("download",
                    null, "name = ?", new String[]{name},
                    null, null, " id desc");
            // Any matching row counts, whatever its state.
            if (cursor.getCount() > 0) {
                result = true;
            }
            sqLiteDatabase.close();
            cursor.close();
            return result;
        }
    }


    /**
     * 添加每个线程的下载进度到数据库
     */
    public void insertThreads(PreferenceIdentity task, int size, String path,
                              Map<Integer, Integer> map, String state) {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // Inserts one row per map entry, with size stored as totallength.
            // setTransactionSuccessful is reached only if every insert succeeds; otherwise
            // endTransaction in the finally block rolls all of them back.
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                sqLiteDatabase
                        .execSQL(
                                "insert into download(uri, threadid, start, name, totallength,download_state) values(?,?,?,?,?,?)",
                                new Object[]{path,
                                        entry.getKey(),
                                        entry.getValue(),
                                        task.getName(), size, state
                                }
                        );
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        sqLiteDatabase.close();
    }

    /**
     * 更新每个线程已经下载的数据长度
     *
     * @param path
     * @param map
     */
    public synchronized void saveThreadProgress(String path,
                                                Map<Integer, Integer> map) {
        synchronized (helper) {
            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                // Only updates existing (uri, threadid) rows. An entry with no matching row
                // changes nothing and inserts nothing. FileDownloader2 calls this after every
                // buffer a block thread writes.
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    sqLiteDatabase
                            .execSQL(
                                    "update download set start=? where uri=? and threadid=?",
                                    new Object[]{entry.getValue(), path,
                                            entry.getKey()});
                }
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            sqLiteDatabase.close();
        }
    }

    public void updateState(String bookName, String state) {
        AppUtils2.logInfo("updateDownloadState", bookName + ">" + state);
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("download_state", state);
        // Sets the state on every row with this name, meaning all thread rows of the task.
        sqLiteDatabase.update("download", contentValues, "name = ?", new String[]{bookName});
        sqLiteDatabase.close();
    }

}
