/*
 * Tests the signed-in cloud bookshelf and reading history against the server's data for user
 * shelfreader, plus the local bookrack kept in a database. menuRow opens the bookstore menu, signs
 * in and gives the Intent a menu row starts; awaitStarted polls until a screen has started
 * another. Each test builds the started screen from that Intent, waits for its rows, then taps,
 * long-presses or switches source and reopens the screen to see what was stored. The server is a
 * class rule, so one Server serves every test in the class.
 */
package com.wellelor.happyboy.activities.bookstore;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.rows;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsBookChapterActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cloud bookshelf and reading history of user "shelfreader" (stand-in server data), from the bookstore menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudShelfTest {
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();

    @After
    public void signOut() {
        // userInfo is static, so clearing it keeps one test's sign-in from reaching the next.
        UserSettings.userInfo = null;
    }

    /** The signed-in bookstore menu's row (1 history, 2 bookshelf) opens its screen. */
    static Intent menuRow(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class,
                main.intentFor(MainActivityTest.rows(main).indexOf("网络书城"))).setup().get();
        signIn(menu, "shelfreader");
        ((ListView) menu.findViewById(R.id.include_listview)).performItemClick(null, row, row);
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Polls until the activity has started another, then gives its Intent.
     */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the first one found is kept in
        // the array and the short-circuit stops further reads.
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The shelf lists both books; a store book opens its chapters, an NBS book its NBS chapter list; long-press deletes. */
    @Test
    public void bookshelfOpensAndDeletesBooks() throws Exception {
        BookCaseActivity shelf = Robolectric.buildActivity(BookCaseActivity.class, menuRow(2)).setup().get();
        ListView list = shelf.findViewById(R.id.include_listview);
        // Three rows: the books are at rows 1 and 2.
        await(() -> rows(list).size() == 3);
        // A row is the title, the chapter name and the source, joined by commas.
        assertEquals("剑客行,章节名称:第二章 客栈,来源:示例书库", rows(list).get(1));

        list.performItemClick(null, 1, 1);
        Intent chapters = awaitStarted(shelf);
        assertEquals(BookChapterActivity.class.getName(), chapters.getComponent().getClassName());
        // A store book passes its path on the store as Url.
        assertEquals("/book/jianke", chapters.getStringExtra("Url"));
        BookChapterActivity store = Robolectric.buildActivity(BookChapterActivity.class, chapters).setup().get();
        Supplier<ListView> storeList = () -> store.findViewById(R.id.list_view);
        assertEquals(3, storeList.get().getAdapter().getCount());

        list.performItemClick(null, 2, 2);
        Intent nbs = awaitStarted(shelf);
        assertEquals(NbsBookChapterActivity.class.getName(), nbs.getComponent().getClassName());
        // A shelf NBS book opens with booktype 2; a bookrack row gives 1.
        assertEquals(2, nbs.getIntExtra("booktype", 0));

        // The long-press listener is called directly, then its confirm dialog is accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "已删除".equals(toast()));
        BookCaseActivity again = Robolectric.buildActivity(BookCaseActivity.class, menuRow(2)).setup().get();
        ListView left = again.findViewById(R.id.include_listview);
        await(() -> rows(left).size() == 2);
        // After the delete only the NBS book is left, now at row 1.
        assertEquals("星河远航,章节名称:第二章 风暴,来源:书站甲", rows(left).get(1));
    }

    /** The shelf asked with a wrong password is refused, as the account login refuses it. */
    @Test
    public void aWrongPasswordGetsNoShelf() throws Exception {
        Intent bookshelf = menuRow(2);
        // Signs in again with the wrong password before the shelf screen asks for the shelf.
        signIn("{\"UserId\":\"shelfreader\",\"Passwd\":\"wrong\"}");
        BookCaseActivity shelf = Robolectric.buildActivity(BookCaseActivity.class, bookshelf).setup().get();
        await(() -> "账号或密码错误".equals(toast()));
        // Refused, the list keeps only its first, non-book row.
        assertEquals(1, rows(shelf.findViewById(R.id.include_listview)).size());
    }

    /** A record of an NBS book opens its chapter list; switching to the other site and replacing on Back rewrites the record. */
    @Test
    public void historyRecordSwitchesSource() throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, menuRow(1)).setup().get();
        ListView list = history.findViewById(R.id.include_listview);
        await(() -> rows(list).size() == 2);
        list.performItemClick(null, 1, 1);
        Intent nbs = awaitStarted(history);
        NbsBookChapterActivity chapters = Robolectric.buildActivity(NbsBookChapterActivity.class, nbs).setup().get();
        ListView chapterList = chapters.findViewById(R.id.list_view);
        // The NBS book's chapter list from the first site.
        assertEquals("[第一章 启程, 第二章 风暴, 第三章 归来]", rows(chapterList).toString());

        chapters.findViewById(R.id.change).performClick();
        // The site list is shown once the switch has loaded, so the test waits for the dialog's
        // list.
        await(() -> ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView)).performItemClick(null, 1, 1);
        // Row 1 of the site list is the other site, whose chapter list has four rows.
        await(() -> rows(chapterList).size() == 4);
        chapters.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        await(() -> "替换成功".equals(toast()));
        // Confirming the replace on Back ends the screen with result code 100.
        assertEquals(100, shadowOf(chapters).getResultCode());

        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, menuRow(1)).setup().get();
        ListView records = again.findViewById(R.id.include_listview);
        await(() -> rows(records).size() == 2);
        // The record now names the chapter as the other site writes it.
        assertEquals("星河远航,章节名称:第2章 风暴,来源:书站甲", rows(records).get(1));
    }

    /** A bookrack row of an NBS book (as the switch-source replace writes it) opens its chapter list; long-press deletes the row. */
    @Test
    public void bookrackOpensAndDeletesItsBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = main.intentFor(MainActivityTest.rows(main).indexOf("书架"));
        // The request parameters are built as the switch-source replace builds them, then given
        // the book's data.
        java.util.HashMap<String, Object> params = new bookreader.BookRequester(main).buildRequestParams("zhyd", "site-a", "http://a.bookstore.example/book/1");
        params.put("data", "{\"title\":\"星河远航\",\"url\":\"http://a.bookstore.example/book/1\",\"key\":\"xinghe-linzhou\"}");
        app.database2.LibraryDatabase rack = new app.database2.LibraryDatabase(main, "BoyDb");
        // The bookrack path is zhrs followed by the parameters as JSON.
        rack.insertBookrack("星河远航", "zhrs" + app.util.JsonUtils2.toJson(params), "书站甲", "第一章 启程");
        rack.close();

        BookrackActivity shelf = Robolectric.buildActivity(BookrackActivity.class, intent).setup().get();
        ListView list = shelf.findViewById(R.id.include_listview);
        // A bookrack row is the title and the source.
        assertEquals("[星河远航,来源:书站甲]", rows(list).toString());
        list.performItemClick(null, 0, 0);
        Intent chapters = awaitStarted(shelf);
        assertEquals(1, chapters.getIntExtra("booktype", 0));
        NbsBookChapterActivity nbs = Robolectric.buildActivity(NbsBookChapterActivity.class, chapters).setup().get();
        // The NBS chapter list built from the row holds three chapters.
        assertEquals(3, rows(nbs.findViewById(R.id.list_view)).size());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete empties the open list.
        assertEquals(0, list.getAdapter().getCount());
        // A new bookrack screen is empty too, so the row was also removed from the database.
        assertEquals(0, Robolectric.buildActivity(BookrackActivity.class, intent).setup().get()
                .<ListView>findViewById(R.id.include_listview).getAdapter().getCount());
    }
}
