package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.BookDatabase;
import app.database.BookMark;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkScreensTest {

    private static BookMark mark(int bookId, String name, int page, int sentence, int paragraph) {
        BookMark mark = new BookMark();
        mark.id = bookId;
        mark.name = name;
        mark.pageIndex = page;
        mark.pageSentenceIndex = sentence;
        mark.paragraphIndex = paragraph;
        return mark;
    }

    private static ListView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.include_listview);
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_paragraph_content)).getText().toString();
    }

    /** The text of the latest (custom-view) toast. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(app.res.MenuIds.toastText)).getText().toString();
    }

    static void confirmLatestDialog() {
        // The dialogs put "确定" (delete) on the negative button.
        android.widget.Button confirm = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentenceBookmarkIsPickedAndDeletedByName() {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        db.insertBookMark(mark(3, "甲", 0, 2, 0));
        db.insertBookMark(mark(3, "乙", 4, 1, 0));
        db.insertBookMark(mark(4, "丙", 0, 0, 0));
        BookMarkActivity activity = Robolectric.buildActivity(BookMarkActivity.class,
                new Intent().putExtra("book_id", 3)).setup().get();
        ListView list = list(activity);
        assertEquals(2, list.getCount());
        assertEquals("乙第5页,第2句", row(list, 1));

        list.performItemClick(null, 1, 1);
        assertEquals(BookMarkActivity.resultCode, shadowOf(activity).getResultCode());
        BookMark picked = (BookMark) shadowOf(activity).getResultIntent().getSerializableExtra("mark");
        assertEquals(4, picked.pageIndex);
        assertEquals(1, picked.pageSentenceIndex);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmLatestDialog();
        assertEquals(1, db.listBookMarks(3).size());
        assertEquals("乙", db.listBookMarks(3).get(0).name);
    }

    @Test
    public void paragraphBookmarkIsDeletedByItsOwnKeyAndAnEmptyListSaysSo() {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        db.insertJingduBookmark(mark(1, "其他书", 0, 0, 9));
        db.insertJingduBookmark(mark(7, "一", 0, 0, 5));
        db.insertJingduBookmark(mark(7, "二", 0, 0, 8));
        BookJingduMarkActivity activity = Robolectric.buildActivity(BookJingduMarkActivity.class,
                new Intent().putExtra("book_id", 7)).setup().get();
        ListView list = list(activity);
        int second = row(list, 0).startsWith("二") ? 0 : 1;
        assertEquals("二第8段", row(list, second));

        list.getOnItemLongClickListener().onItemLongClick(list, null, second, 0);
        confirmLatestDialog();
        assertEquals(1, db.listJingduBookmarks(7).size());
        assertEquals("一", db.listJingduBookmarks(7).get(0).name);
        assertEquals(1, db.listJingduBookmarks(1).size());

        list.performItemClick(null, 0, 0);
        assertEquals(BookJingduMarkActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("position", -1));

        Robolectric.buildActivity(BookJingduMarkActivity.class, new Intent().putExtra("book_id", 99)).setup();
        assertEquals("书签为空，请先添加书签", toast());
    }
}
