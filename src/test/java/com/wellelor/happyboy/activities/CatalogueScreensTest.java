/*
 * Walks the catalogue and reference screens from a main-menu row down to the screen that shows the
 * content, with every list filled from the HTTP server that the class rule runs. Navigation is
 * simulated one step at a time. menu(row) gives the intent the main screen would start, tap clicks
 * a list row and returns the intent that click started, and open launches the target activity with
 * that intent. list and await run the main looper until the asynchronous reply has filled the
 * adapter. The assertions compare the joined rows, intent extras, toasts, dialog text, spoken text
 * and the clipboard.
 */
package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.kepu.LiShiJinTianActivity;
import com.wellelor.happyboy.activities.laws.LawsLargeClassActivity;
import com.wellelor.happyboy.activities.laws.LawsSmallClassActivity;
import com.wellelor.happyboy.activities.laws.LawsTitleActivity;
import com.wellelor.happyboy.activities.sms.SmsContentActivity;
import com.wellelor.happyboy.activities.sms.SmsLargeClassActivity;
import com.wellelor.happyboy.activities.sms.SmsSmallClassActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.view.bookview.TTSBookView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.notification.ContentNavigator;
import app.res.MenuIds;

/**
 * The catalogue and reference screens against the stand-in server, each from its
 * menu to the reader it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueScreensTest {
    /**
     * As a ClassRule it must be static, and one server then serves every test in the class.
     */
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void mediaFiles() {
        // The reader plays a silent clip from the app's raw resources: the shadow player needs its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Polls at most 1500 times. Each round sleeps 20 ms of real time and moves the looper 20 ms,
     * so the wait tops out near 30 s. Replies arrive on other threads, which is why real time has
     * to pass too.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Delayed messages (the reader posts its text 200 ms on) need the looper's clock to move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The final check fails with "timed out" when the condition never became true.
        assertTrue("timed out", done.getAsBoolean());
    }

    static ListView list(Activity activity) throws InterruptedException {
        // Waits only for an adapter to be set, not for rows, so a screen that sets an empty
        // adapter returns at once.
        ListView list = activity.findViewById(R.id.include_listview);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** The screen's list once it shows, checked to read expected ("a|b|"). */
    static ListView list(Activity activity, String expected) throws InterruptedException {
        ListView list = list(activity);
        assertEquals(expected, rows(list));
        return list;
    }

    /**
     * Joins each item's toString with a trailing '|'. Two rows a and b give "a|b|", and an empty
     * adapter gives "".
     */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(adapter.getItem(i)).append('|');
        }
        return sb.toString();
    }

    static Intent tap(Activity activity, ListView list, int position) {
        // A null view still reaches the list's item listener. getNextStartedActivity takes the
        // intent off the shadow's queue, so a later call returns the next intent or null.
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces the component, so an intent aimed at another class, or at none, still
        // starts type. setup runs the lifecycle up to a visible, resumed activity.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void shortLiteratureFromClassesToTheReader() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("文学"));
        // Row 7 of the literature menu opens the large classes. That screen and the two below it
        // share the FatherActivity class and differ only by their intent.
        FatherActivity large = open(FatherActivity.class, tap(menu, menu.findViewById(R.id.include_listview), 7));
        ListView classes = list(large, "小小说|散文诗|");
        Intent next = tap(large, classes, 0);
        // The expected extra ends with a space, and the assertion pins that exact value.
        assertEquals("GetDuanWenXueSmallClass ", next.getStringExtra("intent_from"));

        FatherActivity small = open(FatherActivity.class, next);
        ListView smalls = list(small, "爱情|亲情|");
        next = tap(small, smalls, 1);

        FatherActivity titles = open(FatherActivity.class, next);
        ListView entries = list(titles, "母亲的信|");
        // A single title fits on one page, so the pager reads page 1 of 1.
        assertEquals("第1页/共1页", ((TextView) titles.findViewById(R.id.page)).getText().toString());
        Intent read = tap(titles, entries, 0);
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("GetDuanWenXueContent", read.getStringExtra("intent_from"));
        // The entry's id travels as a String, not an int.
        assertEquals("2", read.getStringExtra("intent_id"));

        // An empty search field does nothing; a keyword opens the search list, where a keyword
        // that matches nothing is reported.
        Button find = large.findViewById(R.id.include_search_btn);
        find.performClick();
        // Idling runs whatever the click posted, so a null started activity means nothing was
        // started at all, not that it is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(large).getNextStartedActivity());
        ((EditText) large.findViewById(R.id.include_search_edit)).setText("不存在");
        find.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field now holds a keyword, so this click does start the search list.
        Intent search = shadowOf(large).getNextStartedActivity();
        assertEquals("SearchDuanWenXue", search.getStringExtra("intent_from"));
        open(FatherActivity.class, search);
        await(() -> "没有查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
        // A search key that no branch knows starts nothing, not the screen the last search opened.
        assertEquals("", ContentNavigator.openSearch("SearchNothing", "不存在", large));
        // The search intent was already taken off the queue above, so null here shows that the
        // call queued no new intent.
        assertNull(shadowOf(large).getNextStartedActivity());
    }

    @Test
    public void referenceSourceFromTheMenuToTheReader() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("实用"));
        ListView rows = menu.findViewById(R.id.include_listview);
        Intent next = tap(menu, rows, 0);
        // The first row carries class_type 0 into PublicActivity, which picks the list from it.
        assertEquals(0, next.getIntExtra("class_type", -1));

        PublicActivity words = open(PublicActivity.class, next);
        ListView entries = list(words, "春风|春雨|秋月|");
        // Row 2 is the third word, and its id "3" goes with the content key.
        Intent read = tap(words, entries, 2);
        assertEquals("GetHanYuCiHaiContent", read.getStringExtra("intent_from"));
        assertEquals("3", read.getStringExtra("intent_id"));
    }

    /** The intent of the main menu's row, as MainActivity starts it. */
    static Intent menu(String row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.intentFor(MainActivityTest.rows(main).indexOf(row));
    }

    static String dialogText() {
        // Returns null when no dialog has been shown. The cast expects the latest dialog to be a
        // platform AlertDialog, whose message lives in android.R.id.message.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.include_search_edit)).setText(text);
        activity.findViewById(R.id.include_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader's view once the reader shows text. */
    static TTSBookView shown(ReaderActivity reader) throws InterruptedException {
        TTSBookView view = reader.findViewById(R.id.book_view);
        // Polls until the book view holds any text at all, because null means nothing is shown
        // yet.
        await(() -> view.getCurrentText() != null);
        return view;
    }

    @Test
    public void phoneAndIdCardLookups() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("实用"));
        ListView rows = menu.findViewById(R.id.include_listview);
        // Row 4 of the practical menu opens the phone lookup, and row 5 opens the ID-card lookup,
        // both in the same activity class.
        PhoneAndIdCardAndZidianActivity phone = open(PhoneAndIdCardAndZidianActivity.class, tap(menu, rows, 4));
        search(phone, "138");
        // Three digits fall below the seven-digit minimum, and the screen rejects them with a
        // toast without making a request.
        assertEquals("请输入至少7位手机号码", ShadowToast.getTextOfLatestToast());
        search(phone, "13800138000");
        // A number the server knows yields a dialog naming its region. The number searched next
        // gets the no-result message instead.
        await(() -> dialogText() != null && dialogText().contains("区域:北京"));
        search(phone, "19900001111");
        await(() -> "没有查询结果".equals(dialogText()));

        PhoneAndIdCardAndZidianActivity idCard = open(PhoneAndIdCardAndZidianActivity.class, tap(menu, rows, 5));
        search(idCard, "110101199001011234");
        await(() -> dialogText() != null && dialogText().contains("北京市东城区"));
    }

    @Test
    public void dictionaryEntryIsShownAndReadAloud() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("实用"));
        PhoneAndIdCardAndZidianActivity dictionary = open(PhoneAndIdCardAndZidianActivity.class,
                tap(menu, menu.findViewById(R.id.include_listview), 1));
        search(dictionary, "山");
        // A found character opens the reader with the entry's text.
        ReaderActivity reader = open(ReaderActivity.class, shadowOf(dictionary).getNextStartedActivity());
        TTSBookView view = shown(reader);
        assertTrue(view.getCurrentText().startsWith("汉字:山拼音:shān部首:山"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never calls the init listener by itself. Calling it with SUCCESS is what lets
        // the reader start speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Speech arrives in pieces, so the pieces are joined before their end is compared.
        await(() -> String.join("", shadowOf(tts).getSpokenTextList()).endsWith("如高山、山峰。"));
        assertTrue(String.join("", shadowOf(tts).getSpokenTextList()).contains("汉字:山拼音:shān"));
        // Menu item 0 copies the shown text to the clipboard, so its end matches the spoken end.
        reader.onMenuItemSelected(0);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("如高山、山峰。"));

        // A character with no entry still opens the reader, which reports the empty content with a
        // toast.
        search(dictionary, "龘");
        open(ReaderActivity.class, shadowOf(dictionary).getNextStartedActivity());
        await(() -> "没有内容,您可尝试通过浏览器打开".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Turning past the end while not reading does not cut the next reading short after its first sentence. */
    @Test
    public void readingAfterTurningPastTheEndReadsToTheEnd() throws Exception {
        // Type 1 with Msg makes the reader show the passed text directly: here two sentences.
        ReaderActivity reader = open(ReaderActivity.class, new Intent().putExtra("Type", 1).putExtra("Msg", "长城东起山海关。西至嘉峪关。"));
        shown(reader);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The page is turned before the engine reports ready, so nothing is being read at that
        // moment.
        reader.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The wait passes only if the speech went on to the second sentence.
        await(() -> String.join("", shadowOf(tts).getSpokenTextList()).endsWith("西至嘉峪关。"));
    }

    @Test
    public void blindNewsFromSectionToArticle() throws Exception {
        BlindStoreActivity section = open(BlindStoreActivity.class, menu("盲友地盘·盲人秘书"));
        ListView types = list(section);
        // These rows are maps, and the label sits under "TypeName".
        assertEquals("秘书资讯", ((Map<?, ?>) types.getAdapter().getItem(0)).get("TypeName"));
        Intent next = tap(section, types, 0);
        // The first type hands typeid 1 to the article list, which is the same activity class.
        assertEquals(1, next.getIntExtra("typeid", -1));
        BlindStoreActivity articles = open(BlindStoreActivity.class, next);
        ListView list = list(articles);
        // Rendering row 0 through getView checks the title and the author together, on two lines.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.costom_content_textview);
        assertEquals("读屏软件使用心得\n作者:小李", row.getText().toString());
        ReaderActivity reader = open(ReaderActivity.class, tap(articles, list, 0));
        // The article's text reaches the reader unchanged.
        assertEquals("读屏软件让我们能够独立使用电脑。", shown(reader).getCurrentText());
    }

    @Test
    public void webSearchKeepsHistoryAndOpensTheAnswer() throws Exception {
        // The search screen is used signed in. The finally block resets the static user, so the
        // sign-in does not carry into later tests.
        StoreTesting.signIn(RuntimeEnvironment.getApplication(), "reader1");
        try {
            BaiduSearchActivity search = open(BaiduSearchActivity.class, menu("百度搜索"));
            ListView modes = search.findViewById(R.id.baidu_search_listview);
            modes.performItemClick(null, 0, 0);
            // Mode 0 with an empty box shows a custom toast, whose text view has the id
            // MenuIds.toastText.
            assertTrue(ShadowToast.showedCustomToast("搜索条件不能为空", MenuIds.toastText));
            ((EditText) search.findViewById(R.id.include_search_edit)).setText("长城");
            modes.performItemClick(null, 0, 0);
            // peek leaves the intent queued, so getNextStartedActivity can still take it further
            // down.
            await(() -> shadowOf(search).peekNextStartedActivity() != null);
            search.findViewById(R.id.include_search_btn).performClick();
            // After the button press the keyword is stored in the search-record preference.
            assertTrue(search.getSharedPreferences("record_cache", 0).getString("baidu_search_record", "").contains("长城"));

            BaiduResultActivity results = open(BaiduResultActivity.class, shadowOf(search).getNextStartedActivity());
            ListView found = results.findViewById(R.id.baidu_result_listview);
            // The server's reply holds exactly one result.
            assertEquals(1, found.getAdapter().getCount());
            found.performItemClick(null, 0, 0);
            await(() -> shadowOf(results).peekNextStartedActivity() != null);
            BaiduChildResultActivity parts = open(BaiduChildResultActivity.class, shadowOf(results).getNextStartedActivity());
            ListView partList = parts.findViewById(R.id.include_listview);
            // Row 1 of the parts list opens the reader with that part's text as Msg.
            partList.performItemClick(null, 1, 0);
            await(() -> shadowOf(parts).peekNextStartedActivity() != null);
            Intent read = shadowOf(parts).getNextStartedActivity();
            assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
            assertEquals("长城东起山海关，西至嘉峪关。", read.getStringExtra("Msg"));
        } finally {
            UserSettings.userInfo = null;
        }
    }

    @Test
    public void searchHistoryKeepsTheTenNewestKeywordsOnce() throws Exception {
        StoreTesting.signIn(RuntimeEnvironment.getApplication(), "reader1");
        try {
            BaiduSearchActivity search = open(BaiduSearchActivity.class, menu("百度搜索"));
            ListView modes = search.findViewById(R.id.baidu_search_listview);
            EditText box = search.findViewById(R.id.include_search_edit);
            // Twelve searches with eleven distinct keywords, k5 twice, all through mode 1. k0 to
            // k10 make eleven entries, so the oldest, k0, drops out. The second k5 removes the
            // first and goes to the end, which leaves k1–k4, k6–k10 and then k5.
            for (String keyword : "k0 k1 k2 k3 k4 k5 k6 k7 k8 k9 k10 k5".split(" ")) {
                box.setText(keyword);
                modes.performItemClick(null, 1, 0);
            }
            String saved = search.getSharedPreferences("record_cache", 0).getString("baidu_search_record", "");
            // [{"Record":"k1"},...]: a repeated keyword moves to the newest end, the oldest drops at eleven.
            assertEquals("k1,k2,k3,k4,k6,k7,k8,k9,k10,k5", saved.replaceAll("[^k0-9,]", ""));
        } finally {
            UserSettings.userInfo = null;
        }
    }

    @Test
    public void smsTextsFromClassesToTheMessagingApp() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("实用"));
        // Row 3 of the practical menu is the SMS catalogue.
        SmsLargeClassActivity large = open(SmsLargeClassActivity.class, tap(menu, menu.findViewById(R.id.include_listview), 3));
        ListView classes = list(large, "节日祝福|生日祝福|");
        SmsSmallClassActivity small = open(SmsSmallClassActivity.class, tap(large, classes, 0));
        ListView smalls = list(small, "春节|中秋|");
        SmsContentActivity texts = open(SmsContentActivity.class, tap(small, smalls, 0));
        ListView bodies = list(texts, "新春快乐，万事如意！|恭喜发财，阖家幸福！|");
        Intent send = tap(texts, bodies, 1);
        // A tapped text goes to the messaging app through ACTION_SENDTO with a bare "smsto:" (no
        // recipient) and the body in "sms_body".
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:", send.getDataString());
        assertEquals("恭喜发财，阖家幸福！", send.getStringExtra("sms_body"));

        // A field holding only spaces counts as empty and starts nothing.
        search(large, "  ");
        assertNull(shadowOf(large).getNextStartedActivity());
        // A keyword search goes straight to the matching content list and skips the class screens.
        search(large, "中秋");
        SmsContentActivity found = open(SmsContentActivity.class, shadowOf(large).getNextStartedActivity());
        list(found, "月圆人团圆，中秋快乐！|");
    }

    @Test
    public void lawsFromClassesToTheReader() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("实用"));
        // Row 6 of the practical menu is the laws catalogue.
        LawsLargeClassActivity large = open(LawsLargeClassActivity.class, tap(menu, menu.findViewById(R.id.include_listview), 6));
        ListView classes = list(large, "宪法|民法|");
        LawsSmallClassActivity small = open(LawsSmallClassActivity.class, tap(large, classes, 1));
        ListView smalls = list(small, "合同|婚姻家庭|");
        LawsTitleActivity titles = open(LawsTitleActivity.class, tap(small, smalls, 1));
        ListView entries = list(titles, "结婚自愿|");
        Intent read = tap(titles, entries, 0);
        // The reader is started with source_flag 2 on this path.
        assertEquals(2, read.getIntExtra("source_flag", -1));
        assertEquals("结婚应当男女双方完全自愿。", shown(open(ReaderActivity.class, read)).getCurrentText());

        // A keyword with no match still opens the title list, which then reports the empty result
        // with a toast.
        search(large, "不存在");
        open(LawsTitleActivity.class, shadowOf(large).getNextStartedActivity());
        await(() -> "没有查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void todayInHistoryByDateToTheReader() throws Exception {
        OtherActivity menu = open(OtherActivity.class, menu("科普"));
        // Row 3 of the 科普 menu is the today-in-history query.
        LiShiJinTianActivity history = open(LiShiJinTianActivity.class, tap(menu, menu.findViewById(R.id.include_listview), 3));
        EditText month = history.findViewById(R.id.query_edit_m);
        month.setText("");
        history.findViewById(R.id.query_button).performClick();
        // An empty month is rejected on the spot, before any request is made.
        assertEquals("请输入月", ShadowToast.getTextOfLatestToast());
        month.setText("3");
        ((EditText) history.findViewById(R.id.query_edit_d)).setText("5");
        history.findViewById(R.id.query_button).performClick();
        ListView events = history.findViewById(R.id.public_listview);
        await(() -> events.getAdapter() != null);
        // Month 3 and day 5 return a single event from the server.
        assertEquals("1963年 毛泽东题词向雷锋同志学习|", rows(events));
        Intent read = tap(history, events, 0);
        assertEquals("LiShiJinTian", read.getStringExtra("intent_from"));
        // The reader's text begins with the full date of the event.
        assertTrue(shown(open(ReaderActivity.class, read)).getCurrentText().startsWith("1963年3月5日"));
    }
}
