/*
 * Checks that RecentlyDatabase.isNewTitle follows the rows of its recently_info table. It is true
 * before a row with the title exists, false once one is inserted, and true again after deleteById
 * removes that row.
 */
package app.database2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentlyDatabaseTest {

    @Test
    public void recentlyPlayedTitleIsKnownUntilDeleted() {
        RecentlyDatabase db = new RecentlyDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.isNewTitle("Song"));

        // The row goes in through the writable SQLiteDatabase, with the table and column names
        // given directly.
        SQLiteDatabase w = db.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("m_id", 7L);
        row.put("title", "Song");
        row.put("name", "/sdcard/Music/song.mp3");
        long id = w.insert("recently_info", null, row);

        assertFalse(db.isNewTitle("Song"));
        // insert returns a long row id, which is narrowed to int for deleteById.
        db.deleteById((int) id);
        assertTrue(db.isNewTitle("Song"));
    }
}
