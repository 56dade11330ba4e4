/*
 * Drives the online bookstore screens under Robolectric against the stub server that the class
 * rule starts once for the whole class. Each test builds an activity from an intent and waits with
 * await until the server's answers fill its list. It then taps a row through tap and builds the
 * next screen from the intent that tap returns, so screens chain as menu, source, category, book
 * list, details, chapters and reader. Sign-in state lives in the static UserSettings.userInfo,
 * which tests set to null before and after use so one test's login cannot leak into another.
 */
package com.wellelor.happyboy.activities.bookstore;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.rows;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.service.DownloadService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import app.util.DownloadHelper;
import stubserver.Data;

/** The online store menu, categories with search, paged lists, book details, chapters and recommended books against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineStoreTest {
    /**
     * Class rule, so every test in this class shares one server and one temporary copy of its
     * data, started before the first test and stopped after the last.
     */
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();

    /**
     * Builds and sets up the main menu, then returns the intent it gives for the row with this
     * title; if the title is absent, indexOf passes -1 on to intentFor.
     */
    static Intent fromMain(String row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.intentFor(MainActivityTest.rows(main).indexOf(row));
    }

    /**
     * Clicks the row, then drains the main looper so work the click posted has run, and returns
     * the next started activity's intent, or null if none was started. getNextStartedActivity
     * consumes that intent, so a later call sees only newer starts.
     */
    static Intent tap(android.app.Activity activity, ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** History and bookshelf ask for a sign-in until a user is signed in. */
    @Test
    public void menuAsksForSignInBeforeTheCloudShelves() {
        // Cleared first so a login left by another test cannot send these taps straight to the
        // shelves.
        UserSettings.userInfo = null;
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class, fromMain("网络书城")).setup().get();
        ListView list = menu.findViewById(R.id.include_listview);
        // Rows 1 and 2 both lead to the login screen while no user is set.
        assertEquals(UserLoginActivity.class.getName(), tap(menu, list, 1).getComponent().getClassName());
        assertEquals(UserLoginActivity.class.getName(), tap(menu, list, 2).getComponent().getClassName());
        // signIn writes the account to preferences and reloads UserSettings, so the same menu,
        // without being rebuilt, now opens the real history and bookshelf screens.
        signIn(menu, "reader1");
        assertEquals(HistoryActivity.class.getName(), tap(menu, list, 1).getComponent().getClassName());
        assertEquals(BookCaseActivity.class.getName(), tap(menu, list, 2).getComponent().getClassName());
        assertEquals(OnlineBookSourceActivity.class.getName(), tap(menu, list, 0).getComponent().getClassName());
        // Reset so later tests start signed out.
        UserSettings.userInfo = null;
    }

    /** A source's categories, a search (empty word refused, kept in the history) and paging. */
    @Test
    public void categorySearchAndPaging() throws Exception {
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class, fromMain("网络书城")).setup().get();
        Intent next = tap(menu, menu.findViewById(R.id.include_listview), 0);
        OnlineBookSourceActivity sources = Robolectric.buildActivity(OnlineBookSourceActivity.class, next).setup().get();
        ListView sourceList = sources.findViewById(R.id.include_listview);
        // The source list is filled asynchronously from the server; indexing before it fills would
        // give -1 for the row below.
        await(() -> rows(sourceList).contains("经典文库") && rows(sourceList).contains("书站甲"));
        next = tap(sources, sourceList, rows(sourceList).indexOf("示例书库"));

        OnlineBookTypeActivity types = Robolectric.buildActivity(OnlineBookTypeActivity.class, next).setup().get();
        ListView typeList = types.findViewById(R.id.include_listview);
        // The category list for 示例书库 also arrives asynchronously; the order asserted next comes
        // from the server's data.
        await(() -> rows(typeList).size() == 2);
        assertEquals("[武侠, 科幻]", rows(typeList).toString());

        // Search with the field still empty: a toast is expected and no screen may start.
        types.findViewById(R.id.include_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索关键字不能为空", toast());
        // The queue of started intents is empty here because tap already consumed the one before,
        // so null proves the refused search started nothing.
        assertNull(shadowOf(types).getNextStartedActivity());
        ((EditText) types.findViewById(R.id.include_search_edit)).setText("客");
        types.findViewById(R.id.include_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The accepted search's intent carries the keyword in the "Search" extra and is reused
        // below to build the result list.
        Intent search = shadowOf(types).getNextStartedActivity();
        assertEquals("客", search.getStringExtra("Search"));
        // The record dialog shows saved keywords; one accepted search gives exactly one row, so
        // the refused empty attempt was not stored.
        types.findViewById(R.id.include_recode_btn).performClick();
        ListView records = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        assertEquals(1, records.getAdapter().getCount());

        OnlineBookListActivity found = Robolectric.buildActivity(OnlineBookListActivity.class, search).setup().get();
        ListView books = found.findViewById(R.id.include_listview);
        TextView page = found.findViewById(R.id.page);
        // Page 1 holds three matches; the fourth lands on page 2, as the next click and the page
        // label show.
        await(() -> rows(books).size() == 3);
        assertEquals("[剑客行, 刀客传, 枪客记]", rows(books).toString());
        found.findViewById(R.id.btn_next_page).performClick();
        await(() -> rows(books).size() == 1);
        assertEquals("[山客集]", rows(books).toString());
        // page_show formatted with current page 2 of 2 total pages.
        assertEquals(found.getString(R.string.page_show, 2, 2), page.getText().toString());

        // The category's list: the go-to-page dialog takes page 2.
        next = tap(types, typeList, 0);
        // Category row 0 (武侠) passes its address "wuxia" to the list screen.
        assertEquals("wuxia", next.getStringExtra("Address"));
        OnlineBookListActivity listed = Robolectric.buildActivity(OnlineBookListActivity.class, next).setup().get();
        ListView listedBooks = listed.findViewById(R.id.include_listview);
        await(() -> rows(listedBooks).size() == 3);
        // Tapping the page label opens a go-to-page dialog whose view is a single EditText.
        listed.findViewById(R.id.page).performClick();
        AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(go).getView()).setText("2");
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(listedBooks).size() == 1);
        assertEquals("[山客集]", rows(listedBooks).toString());
    }

    /** The history keeps the 10 newest words, newest first; a repeated word moves to the front. */
    @Test
    public void searchHistoryKeepsTenWordsNewestFirst() {
        // Built straight from an intent naming the source, skipping the menu chain, since only the
        // search history is checked.
        OnlineBookTypeActivity types = Robolectric.buildActivity(OnlineBookTypeActivity.class,
                new Intent().putExtra("book_source", "示例书库")).setup().get();
        EditText word = types.findViewById(R.id.include_search_edit);
        // Twelve searches of eleven distinct words: "三" comes again last, so it moves to the
        // front, and "一", the oldest of the eleven, falls out to leave ten.
        for (String w : new String[] { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "三" }) {
            word.setText(w);
            types.findViewById(R.id.include_search_btn).performClick();
        }
        types.findViewById(R.id.include_recode_btn).performClick();
        ListView records = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            // History rows are MenuBean items, so each title is read directly instead of the
            // toString that rows() would give.
            shown.add(((com.wellelor.lib.beans.MenuBean) records.getAdapter().getItem(i)).getTitle());
        }
        assertEquals("[三, 十一, 十, 九, 八, 七, 六, 五, 四, 二]", shown.toString());
    }

    /** A search that finds nothing answers an empty message, shown as "no books found". */
    @Test
    public void unknownKeywordIsReported() throws Exception {
        // Setup alone starts the search; the empty answer comes back asynchronously, so the test
        // waits for the toast instead of a row count.
        Robolectric.buildActivity(OnlineBookListActivity.class,
                new Intent().putExtra("Search", "不存在").putExtra("book_source", "示例书库")).setup();
        await(() -> "没有搜索到相关图书".equals(toast()));
    }

    /** The recommended books, from the main menu; a tap opens the book's details. */
    @Test
    public void recommendedBookOpensItsDetails() throws Exception {
        RecommendBookActivity picks = Robolectric.buildActivity(RecommendBookActivity.class, fromMain("推荐图书")).setup().get();
        ListView list = picks.findViewById(R.id.include_listview);
        await(() -> rows(list).size() == 2);
        assertEquals("[星辰之海, 春风十里]", rows(list).toString());
        // Row 0 is 星辰之海; its details intent must carry the source, the book path and the name.
        Intent details = tap(picks, list, 0);
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("示例书库", details.getStringExtra("book_source"));
        assertEquals("/book/xingchen", details.getStringExtra("book_list"));
        assertEquals("星辰之海", details.getStringExtra("book_name"));
    }

    /** The details of the first recommended book (星辰之海, two chapters), once loaded. */
    static BookDetailsActivity details() throws Exception {
        RecommendBookActivity picks = Robolectric.buildActivity(RecommendBookActivity.class, fromMain("推荐图书")).setup().get();
        ListView list = picks.findViewById(R.id.include_listview);
        await(() -> rows(list).size() == 2);
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, tap(picks, list, 0)).setup().get();
        // The details layout turning visible is the load signal; reading the fields earlier would
        // see them still empty.
        await(() -> details.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Name and introduction; read online opens the reader at the first chapter; adding to the cloud shelf needs a sign-in. */
    @Test
    public void bookDetailsReadOnlineAndAddToShelf() throws Exception {
        // Signed out first so the add-to-shelf click below must go to the login screen.
        UserSettings.userInfo = null;
        BookDetailsActivity details = details();
        assertEquals(details.getString(R.string.str_book_name) + "星辰之海",
                ((TextView) details.findViewById(R.id.book_name)).getText().toString());
        assertEquals(details.getString(R.string.str_introduce) + "飞船穿越星海寻找新家园。",
                ((TextView) details.findViewById(R.id.book_about)).getText().toString());
        // The download button stays hidden for a book that has readable chapters, unlike the
        // download-only book in the last test.
        assertEquals(View.GONE, details.findViewById(R.id.btn_download).getVisibility());

        details.findViewById(R.id.btn_online).performClick();
        Intent read = shadowOf(details).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        // Read online starts at the first chapter, whose path is the book path plus "/1".
        assertEquals("/book/xingchen/1", read.getStringExtra("Uri"));
        assertEquals("第一章 启航", read.getStringExtra("BookChapter"));
        // source_flag must be 1, distinct from the 0 that getIntExtra returns when the extra is
        // absent.
        assertEquals(1, read.getIntExtra("source_flag", 0));

        details.findViewById(R.id.btn_add_bookrack).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // After signing in, the same details screen is clicked again without being rebuilt.
        signIn(details, "detailsreader");
        details.findViewById(R.id.btn_add_bookrack).performClick();
        // Adding goes through the server, so the success toast is awaited rather than checked at
        // once.
        await(() -> details.getString(R.string.str_add_success).equals(toast()));
        UserSettings.userInfo = null;
    }

    /** The chapter list from the details; a tap opens the reader at that chapter; the go-to-row dialog ignores an empty number. */
    @Test
    public void chapterListOpensTheReader() throws Exception {
        BookDetailsActivity details = details();
        details.findViewById(R.id.btn_enter_chapter).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        BookChapterActivity chapters = Robolectric.buildActivity(BookChapterActivity.class, next).setup().get();
        ListView list = chapters.findViewById(R.id.list_view);
        assertEquals("[第一章 启航, 第二章 星门]", rows(list).toString());

        // The first go-to dialog is confirmed with its field empty; it must be ignored without
        // throwing.
        chapters.findViewById(R.id.page).performClick();
        AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chapters.findViewById(R.id.page).performClick();
        go = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(go).getView()).setText("2");
        // Entering 2 selects list index 1, so the number typed counts rows from 1.
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getSelectedItemPosition());

        Intent read = tap(chapters, list, 1);
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("星辰之海", read.getStringExtra("BookName"));
        assertEquals("示例书库", read.getStringExtra("news_source"));
        assertEquals("第二章 星门", read.getStringExtra("BookChapter"));
        // position is the 0-based row index, while the chapter path below ends in 2.
        assertEquals(1, read.getIntExtra("position", -1));
        assertEquals(1, read.getIntExtra("source_flag", 0));
        assertEquals("/book/xingchen", ((BookInfoBean) read.getSerializableExtra("bookInfoBean")).getUrl());
        assertEquals("/book/xingchen/2", read.getStringExtra("Uri"));
    }

    /** The screen of type started with intent, once its list shows row: the intent of a tap on that row. */
    static Intent pick(Intent intent, Class<? extends android.app.Activity> type, String row) throws Exception {
        android.app.Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = screen.findViewById(R.id.include_listview);
        await(() -> rows(list).contains(row));
        return tap(screen, list, rows(list).indexOf(row));
    }

    /** A book whose only chapter is the download entry keeps just the download button, which downloads the file host's book into "/在线书城". */
    @Test
    public void downloadOnlyBookIsDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The downloader is set up by hand here, after storage is marked mounted and before the
        // service runs.
        DownloadHelper.initFileDownloader(RuntimeEnvironment.getApplication(), "示例应用");
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class, fromMain("网络书城")).setup().get();
        Intent sources = tap(menu, menu.findViewById(R.id.include_listview), 0);
        // Chain: source 经典文库, then category 散文, then book 书斋文集, each waited for and tapped in
        // turn.
        Intent book = pick(pick(pick(sources, OnlineBookSourceActivity.class, "经典文库"), OnlineBookTypeActivity.class, "散文"),
                OnlineBookListActivity.class, "书斋文集");
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, book).setup().get();
        await(() -> details.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        // The download-only book hides read online.
        assertEquals(View.GONE, details.findViewById(R.id.btn_online).getVisibility());
        shadowOf(details.getApplication()).clearStartedServices(); // leaves out the login ping the main menu starts
        details.findViewById(R.id.btn_download).performClick();
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and its start command is run by hand.
        Robolectric.buildService(DownloadService.class, shadowOf(details.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Finds the file among the downloader's records by its path suffix; the supplier is
        // evaluated anew on every await poll.
        Supplier<DownloadFileInfo> file = () -> FileDownloader.getDownloadFiles().stream()
                .filter(f -> f.getFilePath().endsWith("/在线书城/书斋文集.txt")).findFirst().orElse(null);
        await(() -> file.get() != null && file.get().getStatus() == DownloadFileInfo.STATUS_COMPLETED);
        // The downloaded file must match the server's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Data.file("files/books/shuzhai.txt").toPath()), Files.readAllBytes(Path.of(file.get().getFilePath())));
    }
}
