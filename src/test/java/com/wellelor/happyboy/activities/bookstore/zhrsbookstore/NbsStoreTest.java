/*
 * End-to-end Robolectric tests that walk from MainActivity through the online bookstore into the
 * NBS screens: categories, paged book lists, search, details, chapters and the reader. Every move
 * goes through tap or click, which fire a view, drain the main looper and return the next started
 * intent; the test then builds the next activity from that intent by hand. siteA and firstBook are
 * shared navigation prefixes. Because the signed-in user is static state in UserSettings, tests
 * that sign in clear it again.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.rows;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.BookStoreActivity;
import com.wellelor.happyboy.activities.bookstore.OnlineBookSourceActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The NBS bookstore from the main menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NbsStoreTest {
    /**
     * One server is started for the whole class, so every test talks to the same instance.
     */
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();

    static Intent tap(Activity activity, ListView list, int position) {
        // Clicks the row with a null view and uses the position as the id, so the list's
        // OnItemClickListener runs without any row being laid out.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing, which the empty-search check relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Main menu -> bookstore -> the sources list, whose first rows are the NBS sites: the categories screen of site "书站甲". */
    static ZhydBookTypeActivity siteA() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu row is located by its label, so the test does not depend on the row order of
        // the main menu.
        Intent next = main.intentFor(MainActivityTest.rows(main).indexOf("网络书城"));
        BookStoreActivity menu = Robolectric.buildActivity(BookStoreActivity.class, next).setup().get();
        // Row 0 of the bookstore menu opens the list of online book sources.
        next = tap(menu, menu.findViewById(R.id.include_listview), 0);
        OnlineBookSourceActivity sources = Robolectric.buildActivity(OnlineBookSourceActivity.class, next).setup().get();
        ListView list = sources.findViewById(R.id.include_listview);
        // The sources list fills in asynchronously, so the test waits until the site's label
        // appears before looking up its index.
        await(() -> rows(list).contains("书站甲"));
        next = tap(sources, list, rows(list).indexOf("书站甲"));
        return Robolectric.buildActivity(ZhydBookTypeActivity.class, next).setup().get();
    }

    /** The details screen of the first book of site "书站甲"'s first category. */
    static NbsBookDetailsActivity firstBook() throws Exception {
        ZhydBookTypeActivity types = siteA();
        ListView typeList = types.findViewById(R.id.include_listview);
        // Waits until both categories are loaded; tapping earlier would hit an empty list.
        await(() -> rows(typeList).size() == 2);
        NbsBookListActivity books = Robolectric.buildActivity(NbsBookListActivity.class, tap(types, typeList, 0)).setup().get();
        ListView bookList = books.findViewById(R.id.include_listview);
        // Each book fills two list entries, a title and an author line, so 2 entries means 1 book.
        await(() -> rows(bookList).size() == 2);
        return Robolectric.buildActivity(NbsBookDetailsActivity.class, tap(books, bookList, 0)).setup().get();
    }

    /** A site's categories, a paged category list and an author search; an empty word is refused. */
    @Test
    public void categoriesSearchAndPagedLists() throws Exception {
        ZhydBookTypeActivity types = siteA();
        ListView typeList = types.findViewById(R.id.include_listview);
        await(() -> rows(typeList).size() == 2);
        assertEquals("[玄幻, 都市]", rows(typeList).toString());

        NbsBookListActivity books = Robolectric.buildActivity(NbsBookListActivity.class, tap(types, typeList, 0)).setup().get();
        ListView bookList = books.findViewById(R.id.include_listview);
        await(() -> rows(bookList).size() == 2);
        // Four entries are two books, each a title followed by its author line.
        assertEquals("[星河远航, 作者：林舟, 云中城, 作者：白露]", rows(bookList).toString());
        books.findViewById(R.id.btn_next_page).performClick();
        // The second page holds one book, that is two entries; the size check waits for the page
        // to be replaced.
        await(() -> rows(bookList).size() == 1);
        assertEquals("[火山岛, 作者：石原]", rows(bookList).toString());
        // The page label is checked against the formatted resource string for page 2 of 2.
        assertEquals(books.getString(R.string.page_show, 2, 2), ((TextView) books.findViewById(R.id.page)).getText().toString());

        // With an empty search box nothing is started, so click returns null and only a toast
        // appears.
        assertNull(click(types, R.id.include_search_btn));
        assertEquals("搜索关键字不能为空", toast());
        ((EditText) types.findViewById(R.id.include_search_edit)).setText("林舟");
        // With this search type checked, 林舟 matches the two books whose author line reads 作者：林舟.
        types.<android.widget.RadioGroup>findViewById(R.id.serch_type).check(R.id.serch_type_own);
        Intent search = click(types, R.id.include_search_btn);
        NbsBookListActivity found = Robolectric.buildActivity(NbsBookListActivity.class, search).setup().get();
        ListView foundList = found.findViewById(R.id.include_listview);
        await(() -> rows(foundList).size() == 2);
        assertEquals("[星河远航, 作者：林舟, 街角书店, 作者：林舟]", rows(foundList).toString());

        // An unknown word lists nothing and shows page "0".
        ((EditText) types.findViewById(R.id.include_search_edit)).setText("不存在");
        NbsBookListActivity none = Robolectric.buildActivity(NbsBookListActivity.class, click(types, R.id.include_search_btn)).setup().get();
        // An empty result leaves the list empty, so the test waits for the page label to turn "0"
        // instead.
        await(() -> "0".equals(((TextView) none.findViewById(R.id.page)).getText().toString()));
        assertEquals(0, none.<ListView>findViewById(R.id.include_listview).getAdapter().getCount());
    }

    /** Details load the chapters; add to shelf asks for sign-in; the chapter list switches to the other site's copy. */
    @Test
    public void detailsChaptersAndSwitchingSource() throws Exception {
        // Clearing the static user makes the first add-to-shelf click go to the login screen.
        UserSettings.userInfo = null;
        NbsBookDetailsActivity details = firstBook();
        assertEquals(details.getString(R.string.str_introduce) + "少年驾船远航星河。",
                ((TextView) details.findViewById(R.id.book_about)).getText().toString());
        // The chapter list the details screen loads is stored in ReaderPrefs; the test waits until
        // it is non-empty so that later steps see the chapters.
        await(() -> !bookreader.ReaderPrefs.getChapterList(details).isEmpty());
        assertEquals(UserLoginActivity.class.getName(), click(details, R.id.btn_add_bookrack).getComponent().getClassName());
        // After signing in, the same button adds the book and shows the success toast
        // asynchronously.
        signIn(details, "nbsreader");
        click(details, R.id.btn_add_bookrack);
        await(() -> details.getString(R.string.str_add_success).equals(toast()));

        NbsBookChapterActivity chapters = Robolectric.buildActivity(NbsBookChapterActivity.class, click(details, R.id.btn_enter_chapter)).setup().get();
        ListView chapterList = chapters.findViewById(R.id.list_view);
        assertEquals("[第一章 启程, 第二章 风暴, 第三章 归来]", rows(chapterList).toString());
        click(chapters, R.id.change);
        // The source chooser dialog builds its list later, so the test waits until both the dialog
        // and its list view exist.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView) != null);
        ListView sources = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        assertEquals(2, sources.getAdapter().getCount());
        // Row 1 is the other site's copy, which has four chapters instead of three.
        sources.performItemClick(null, 1, 1);
        await(() -> rows(chapterList).size() == 4);
        assertEquals("第4章 新航线", rows(chapterList).get(3));
        Intent read = tap(chapters, chapterList, 3);
        assertEquals(NbsReaderActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the tapped row's index, 3, as its starting chapter.
        assertEquals(3, read.getIntExtra("position", -1));
        // Signs out again so that later tests start without a user.
        UserSettings.userInfo = null;
    }

    /** "read online" from the details shows the chapter's text (HTML stripped) and records the reading in the cloud. */
    @Test
    public void readerShowsTheChapterAndRecordsIt() throws Exception {
        NbsBookDetailsActivity details = firstBook();
        await(() -> !bookreader.ReaderPrefs.getChapterList(details).isEmpty());
        signIn(details, "nbsreader2");
        // The reader plays a short silent clip on start; the device's player knows it.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));

        // The reader is built from the intent the 在线阅读 button started.
        NbsReaderActivity reader = Robolectric.buildActivity(NbsReaderActivity.class, click(details, R.id.btn_online)).setup().get();
        com.wellelor.happyboy.view.bookview.TTSBookView view = reader.findViewById(R.id.book_view);
        // Each poll advances the main looper by 300 ms, so that delayed loading and page layout in
        // the reader can run before the text is checked.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return view.getCurrentText() != null && view.getCurrentText().contains("港口的灯亮了。");
        });
        // Asks the server directly, over SOAP, for the user's reading records; the first record
        // must be the book just opened.
        app.remote.SoapClient client = new app.remote.SoapClient(reader);
        org.ksoap2.serialization.SoapObject request = client.newRequest("GetBookRecord");
        request.addProperty("UserId", "nbsreader2");
        request.addProperty("Passwd", "secret");
        String records = client.call(request).getProperty("strJson").toString();
        assertEquals("星河远航", new com.wellelor.happyboy.parser.BookInfoParser().getUserInfo(records).get(0).getBookName());
        // Clears the static user that signIn set.
        UserSettings.userInfo = null;
    }
}
