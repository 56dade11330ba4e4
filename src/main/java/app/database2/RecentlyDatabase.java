/*
 * Keeps a list of recently seen titles in its own recently.db file at schema version 1, beside a
 * download_info table laid out the same as the one LibraryDatabase creates. isNewTitle and
 * deleteById each open the database through the helper and swallow any exception they hit.
 */
package app.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentlyDatabase extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "recently.db";

    public RecentlyDatabase(final Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Returns true when no recently_info row has this title, and also when the query throws, for
     * example on a missing table, so a failure reads as a new title.
     */
    public boolean isNewTitle(String title) {

        try {
            final SQLiteDatabase database;
            final Cursor cursor;
            database = this.getReadableDatabase();

            String sql = "select title from recently_info where title=?";

            cursor = database.rawQuery(sql, new String[] { title });

            try {
                if (cursor.getCount() == 0) {
                    return true;
                }

                return false;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Removes the row whose _id equals id; an unknown id deletes nothing, and errors are printed
     * rather than rethrown.
     */
    public void deleteById(int id) {

        try {
            final SQLiteDatabase database;
            database = this.getReadableDatabase();
            database.delete("recently_info", "_id=?",
                    new String[] { String.valueOf(id) });

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + "recently_info"
                + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "m_id long, title char, name char)");
        db.execSQL("create table " + "download_info"
                + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "thread_id integer, " + "start_pos integer, "
                + "end_pos integer," + " compelete_size integer,"
                + "url char," + "name text,localpath text, max integer, downloadState integer)");
    }

    /**
     * Any version change drops both tables and rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = " DROP TABLE IF EXISTS " + "recently_info";
        db.execSQL(sql);

        String sql2 = " DROP TABLE IF EXISTS " + "download_info";
        db.execSQL(sql2);
        onCreate(db);

    }

}
