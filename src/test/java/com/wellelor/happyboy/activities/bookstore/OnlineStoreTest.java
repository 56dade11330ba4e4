package com.wellelor.happyboy.activities.bookstore;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.rows;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The online store menu (B-1), categories with search (B-3) and paged lists (B-4) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineStoreTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.launch(Files.createTempDirectory("stubserver").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Intent fromMain(String row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.intentFor(MainActivityTest.rows(main).indexOf(row));
    }

    static Intent tap(android.app.Activity activity, ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** B-1: history and bookshelf ask for a sign-in until a user is signed in. */
    @Test
    public void menuAsksForSignInBeforeTheCloudShelves() {
        UserSettings.userInfo = null;
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class, fromMain("网络书城")).setup().get();
        ListView list = menu.findViewById(R.id.include_listview);
        assertEquals(UserLoginActivity.class.getName(), tap(menu, list, 1).getComponent().getClassName());
        assertEquals(UserLoginActivity.class.getName(), tap(menu, list, 2).getComponent().getClassName());
        signIn(menu, "reader1");
        assertEquals(HistoryActivity.class.getName(), tap(menu, list, 1).getComponent().getClassName());
        assertEquals(BookCaseActivity.class.getName(), tap(menu, list, 2).getComponent().getClassName());
        assertEquals(OnlineBookSourceActivity.class.getName(), tap(menu, list, 0).getComponent().getClassName());
        UserSettings.userInfo = null;
    }

    /** B-3, B-4: a source's categories, a search (empty word refused, kept in the history) and paging. */
    @Test
    public void categorySearchAndPaging() throws Exception {
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class, fromMain("网络书城")).setup().get();
        Intent next = tap(menu, menu.findViewById(R.id.include_listview), 0);
        OnlineBookSourceActivity sources = Robolectric.buildActivity(OnlineBookSourceActivity.class, next).setup().get();
        ListView sourceList = sources.findViewById(R.id.include_listview);
        await(() -> rows(sourceList).contains("经典文库") && rows(sourceList).contains("书站甲"));
        next = tap(sources, sourceList, rows(sourceList).indexOf("示例书库"));

        OnlineBookTypeActivity types = Robolectric.buildActivity(OnlineBookTypeActivity.class, next).setup().get();
        ListView typeList = types.findViewById(R.id.include_listview);
        await(() -> rows(typeList).size() == 2);
        assertEquals("[武侠, 科幻]", rows(typeList).toString());

        types.findViewById(R.id.include_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索关键字不能为空", toast());
        assertNull(shadowOf(types).getNextStartedActivity());
        ((EditText) types.findViewById(R.id.include_search_edit)).setText("客");
        types.findViewById(R.id.include_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(types).getNextStartedActivity();
        assertEquals("客", search.getStringExtra("Search"));
        types.findViewById(R.id.include_recode_btn).performClick();
        ListView records = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        assertEquals(1, records.getAdapter().getCount());

        OnlineBookListActivity found = Robolectric.buildActivity(OnlineBookListActivity.class, search).setup().get();
        ListView books = found.findViewById(R.id.include_listview);
        TextView page = found.findViewById(R.id.page);
        await(() -> rows(books).size() == 3);
        assertEquals("[剑客行, 刀客传, 枪客记]", rows(books).toString());
        found.findViewById(R.id.btn_next_page).performClick();
        await(() -> rows(books).size() == 1);
        assertEquals("[山客集]", rows(books).toString());
        assertEquals(found.getString(R.string.page_show, 2, 2), page.getText().toString());

        // The category's list: the go-to-page dialog takes page 2.
        next = tap(types, typeList, 0);
        assertEquals("wuxia", next.getStringExtra("Address"));
        OnlineBookListActivity listed = Robolectric.buildActivity(OnlineBookListActivity.class, next).setup().get();
        ListView listedBooks = listed.findViewById(R.id.include_listview);
        await(() -> rows(listedBooks).size() == 3);
        listed.findViewById(R.id.page).performClick();
        AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(go).getView()).setText("2");
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(listedBooks).size() == 1);
        assertEquals("[山客集]", rows(listedBooks).toString());
    }

    /** B-3: the history keeps the 10 newest words, newest first; a repeated word moves to the front. */
    @Test
    public void searchHistoryKeepsTenWordsNewestFirst() {
        OnlineBookTypeActivity types = Robolectric.buildActivity(OnlineBookTypeActivity.class,
                new Intent().putExtra("book_source", "示例书库")).setup().get();
        EditText word = types.findViewById(R.id.include_search_edit);
        for (String w : new String[] { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "三" }) {
            word.setText(w);
            types.findViewById(R.id.include_search_btn).performClick();
        }
        types.findViewById(R.id.include_recode_btn).performClick();
        ListView records = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            shown.add(((com.wellelor.lib.beans.MenuBean) records.getAdapter().getItem(i)).getTitle());
        }
        assertEquals("[三, 十一, 十, 九, 八, 七, 六, 五, 四, 二]", shown.toString());
    }

    /** B-4: a search that finds nothing answers an empty message, shown as "no books found". */
    @Test
    public void unknownKeywordIsReported() throws Exception {
        Robolectric.buildActivity(OnlineBookListActivity.class,
                new Intent().putExtra("Search", "不存在").putExtra("book_source", "示例书库")).setup();
        await(() -> "没有搜索到相关图书".equals(toast()));
    }
}
