/*
 * Checks the local-book bookmark list screens and the reader menus that add and remove bookmarks.
 * Two kinds are covered: sentence bookmarks, holding page and sentence and listed by
 * BookMarkActivity, and paragraph bookmarks for 精读 mode, listed by BookJingduMarkActivity. Tests
 * either seed BookDatabase directly and open a list with a book_id extra, or add marks through the
 * reader and open the list from the intent the reader started. Rows are read from each row view's
 * tv_paragraph_content text, and deletes pass a confirm dialog whose 确定 sits on the negative
 * button.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localbooks.BookFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.database.BookDatabase;
import app.database.BookMark;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkScreensTest {

    /**
     * Builds a bookmark with only the fields these tests use; id holds the book id that the list
     * screens filter on.
     */
    private static BookMark mark(int bookId, String name, int page, int sentence, int paragraph) {
        BookMark mark = new BookMark();
        mark.id = bookId;
        mark.name = name;
        mark.pageIndex = page;
        mark.pageSentenceIndex = sentence;
        mark.paragraphIndex = paragraph;
        return mark;
    }

    /**
     * Idles first so list content posted during setup is in place before the list is read.
     */
    private static ListView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.include_listview);
    }

    /**
     * Inflates the row through getView and reads the text the user sees, not the item's toString.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_paragraph_content)).getText().toString();
    }

    static void confirmLatestDialog() {
        // The dialogs put "确定" (delete) on the negative button.
        android.widget.Button confirm = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        // The label check fails the test if the negative button is not the delete.
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // Idling lets the delete and any refresh posted by the click run before the caller reads
        // the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentenceBookmarkIsPickedAndDeletedAlone() {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        // Book 4 gets a mark with the first one's name and place, so the delete below must also
        // match on the book.
        db.insertBookMark(mark(3, "甲", 0, 2, 0));
        db.insertBookMark(mark(3, "乙", 4, 1, 0));
        db.insertBookMark(mark(4, "甲", 0, 0, 0));
        BookMarkActivity activity = Robolectric.buildActivity(BookMarkActivity.class,
                new Intent().putExtra("book_id", 3)).setup().get();
        ListView list = list(activity);
        assertEquals(2, list.getCount());
        // Page and sentence are shown counted from 1: stored page 4 and sentence 1 appear as
        // 第5页,第2句.
        assertEquals("乙第5页,第2句", row(list, 1));

        // Picking a row ends the screen with the stored mark in the result's "mark" extra.
        list.performItemClick(null, 1, 1);
        assertEquals(BookMarkActivity.resultCode, shadowOf(activity).getResultCode());
        BookMark picked = (BookMark) shadowOf(activity).getResultIntent().getSerializableExtra("mark");
        assertEquals(4, picked.pageIndex);
        assertEquals(1, picked.pageSentenceIndex);

        // The long-click listener is called directly on row 0 (甲), which then asks for
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmLatestDialog();
        assertEquals(1, db.listBookMarks(3).size());
        assertEquals("乙", db.listBookMarks(3).get(0).name);
        assertEquals("甲", db.listBookMarks(4).get(0).name); // another book's bookmark of the same sentence stays
    }

    @Test
    public void paragraphBookmarkIsDeletedByItsOwnKeyAndAnEmptyListSaysSo() {
        BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
        // Book 1's mark must survive the delete made on book 7.
        db.insertJingduBookmark(mark(1, "其他书", 0, 0, 9));
        db.insertJingduBookmark(mark(7, "一", 0, 0, 5));
        db.insertJingduBookmark(mark(7, "二", 0, 0, 8));
        BookJingduMarkActivity activity = Robolectric.buildActivity(BookJingduMarkActivity.class,
                new Intent().putExtra("book_id", 7)).setup().get();
        ListView list = list(activity);
        // Row order is not assumed; the test finds the row holding 二.
        int second = row(list, 0).startsWith("二") ? 0 : 1;
        // The paragraph number is shown as stored, 8 as 第8段, without the +1 that the sentence list
        // adds.
        assertEquals("二第8段", row(list, second));

        list.getOnItemLongClickListener().onItemLongClick(list, null, second, 0);
        confirmLatestDialog();
        assertEquals(1, db.listJingduBookmarks(7).size());
        assertEquals("一", db.listJingduBookmarks(7).get(0).name);
        assertEquals(1, db.listJingduBookmarks(1).size());

        // After the delete only 一 remains, so row 0 returns its paragraph 5 as "position".
        list.performItemClick(null, 0, 0);
        assertEquals(BookJingduMarkActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("position", -1));

        // Book 99 has no marks, so opening its list only shows the empty toast.
        Robolectric.buildActivity(BookJingduMarkActivity.class, new Intent().putExtra("book_id", 99)).setup();
        assertEquals("书签为空，请先添加书签", StoreTesting.toast());
    }

    @After
    public void closeBook() {
        // Clears the static reader context so each test opens its book afresh.
        LocalBookReadActivity.readerContext = null;
    }

    /** Whether the reader said this text (its messages are spoken). */
    private static boolean said(String text) {
        // Spoken text is traced in the BoyTTSManager log; a second of looper time lets queued
        // speech reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowLog.getLogsForTag("BoyTTSManager").stream().anyMatch(item -> item.msg.equals("text = " + text));
    }

    /** The reader's 添加书签 keeps the sentence being read, 书签列表 lists it; an empty name and the same place twice are refused. */
    @Test
    public void sentenceBookmarkAddedInTheReaderIsListed() throws Exception {
        // Two sentences on one line; the reader starts on 山高。, which prefills the bookmark name.
        BookFiles.text(new File(LocalBookReadingTest.storage(), "books/山水.txt"), "山高。水长。\n", "UTF-8");
        LocalBookReadActivity reader = LocalBookReadingTest.read(LocalBookReadingTest.browseTo("山水.txt")).get();
        // Three tries: an empty name is refused, the prefilled name is saved, and the same place
        // again is refused.
        for (String name : new String[] {"", null, null}) {
            Dialog add = LocalBookReadingTest.menu(reader, "添加书签");
            EditText input = add.findViewById(res.MenuIds.inputEdit);
            assertEquals("山高。", input.getText().toString());
            if (name != null) {
                input.setText(name);
            }
            add.findViewById(res.MenuIds.confirmButton).performClick();
        }
        assertEquals("书签内容不能为空", StoreTesting.toast());
        assertTrue(said("已成功添加书签"));
        assertTrue(said("同位置书签已存在,无法添加"));

        LocalBookReadingTest.menu(reader, "书签列表");
        BookMarkActivity marks = Robolectric.buildActivity(BookMarkActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // One row: the mark at page 0, sentence 0, shown counted from 1.
        assertEquals(Arrays.asList("山高。第1页,第1句"), rows(list(marks)));
    }

    /** In 精读 mode a tapped paragraph's 添加书签 keeps it under the typed name, 查看全部书签 lists it, 删除书签 drops it; an empty name is refused. */
    @Test
    public void paragraphBookmarkAddedInJingduModeIsListed() throws Exception {
        BookFiles.text(new File(LocalBookReadingTest.storage(), "books/三段.txt"), "甲段。\n乙段。\n丙段。\n", "UTF-8");
        LocalBookReadActivity reader = LocalBookReadingTest.read(LocalBookReadingTest.browseTo("三段.txt")).get();
        // 精读 mode lists the paragraphs in lv_jingdu, where a tap opens a dialog for that
        // paragraph.
        LocalBookReadingTest.menu(reader, "开启精读");
        ListView paragraphs = reader.findViewById(R.id.lv_jingdu);
        // The first pass types an empty name and is refused; the second saves 第二.
        for (String name : new String[] {"", "第二"}) {
            paragraphs.performItemClick(null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_one).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            EditText input = edit.findViewById(res.MenuIds.inputEdit);
            // The name field is prefilled with the whole paragraph, newline included.
            assertEquals("乙段。\n", input.getText().toString());
            input.setText(name);
            edit.findViewById(res.MenuIds.confirmButton).performClick();
        }
        assertEquals("添加成功", StoreTesting.toast());

        paragraphs.performItemClick(null, 1, 1);
        Dialog info = ShadowDialog.getLatestDialog();
        // Once the paragraph has a mark, its first button becomes 删除书签.
        assertEquals("删除书签", ((Button) info.findViewById(R.id.dialog_btn_one)).getText().toString());
        info.findViewById(R.id.dialog_btn_two).performClick();
        BookJingduMarkActivity marks = Robolectric.buildActivity(BookJingduMarkActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // The second paragraph, stored as paragraph 1, is shown as 第1段.
        assertEquals(Arrays.asList("第二第1段"), rows(list(marks)));

        paragraphs.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_one).performClick(); // 删除书签
        confirmLatestDialog();
        paragraphs.performItemClick(null, 1, 1);
        // After the delete the paragraph's first button offers 添加书签 again.
        assertEquals("添加书签", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_one)).getText().toString());
    }

    /**
     * Reads row views like row(), unlike StoreTesting.rows, which uses each item's toString.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }
}
