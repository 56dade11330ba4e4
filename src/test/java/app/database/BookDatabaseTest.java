/*
 * Runs BookDatabase against Robolectric's SQLite. It inserts books, looks one up by name with its
 * reading position, and adds, lists and deletes bookmarks tied to that book's id.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDatabaseTest {

    @Test
    public void keepsReadingProgressAndTheBooksBookmarks() {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        BookInfo unnamed = new BookInfo();
        // A book with no fields set is refused, and insertBook reports 0.
        assertEquals(0, db.insertBook(unnamed));

        BookInfo book = new BookInfo();
        book.name = "春天.txt";
        book.path = "/sdcard/春天.txt";
        book.bytes = 1200;
        book.pageNum = 3;
        book.pageIndex = 2;
        book.paragraphIndex = 7;
        // The first insert returns a positive id, and the second insert of the same book returns
        // 0, so the duplicate is refused.
        assertTrue(db.insertBook(book) > 0);
        assertEquals(0, db.insertBook(book));
        BookInfo found = db.findBook("春天.txt", 0);
        assertEquals("/sdcard/春天.txt", found.path);
        assertEquals(2, found.pageIndex);
        assertEquals(7, found.paragraphIndex);

        BookMark mark = new BookMark();
        // The bookmark carries the found book's id, and listBookMarks and deleteBookMark both take
        // that id.
        mark.id = found.id;
        mark.name = "第二页";
        mark.pageIndex = 2;
        db.insertBookMark(mark);
        assertTrue(db.hasBookMark(mark));
        assertEquals("第二页", db.listBookMarks(found.id).get(0).name);
        db.deleteBookMark(found.id);
        assertEquals(0, db.listBookMarks(found.id).size());
    }
}
