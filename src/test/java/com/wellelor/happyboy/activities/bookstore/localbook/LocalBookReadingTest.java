/*
 * Drives the local-book screens under Robolectric, from the main menu through the storage browser,
 * the history list, archives and converters into LocalBookReadActivity. Shared static helpers read
 * list rows, tap them and collect the intents that taps start, then build the next activity from
 * each intent, since Robolectric records started activities without launching them. The await
 * helpers mix real sleeps with main-looper time so background loading and posted work can finish.
 * Before each test the storage root is mounted under StoragePaths' folders. After each test the
 * static readerContext is cleared, because read() waits for it to be set.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.SecondTTSEngineSettingActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.service.BookReaderService;
import com.wellelor.happyboy.activities.bookstore.localbook.view.ReaderBookView;
import com.wellelor.happyboy.pdf.PdfParserActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.storage.StoragePaths;
import localbooks.BookFiles;

/** Local books from the main menu: browse storage, open txt/zip/epub/docx/pdf, read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBookReadingTest {

    /**
     * Storage root for the current test, set by mountStorage before each test; book files are
     * written under its "books" folder.
     */
    private File root;

    @Before
    public void mountStorage() {
        root = storage();
    }

    /** Mounts the storage and gives its root. */
    static File storage() {
        // StoragePaths' folders are fixed when the class loads: keep the storage root under them
        File root = new File(StoragePaths.BOOK_DIR).getParentFile().getParentFile();
        // Without a mounted state and root, the card list and browser would have no storage to
        // show.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return root;
    }

    @After
    public void unmountStorage() {
        // Cleared so that the next test's read() cannot see the previous reader's context and
        // return before its own book has loaded.
        LocalBookReadActivity.readerContext = null;
    }

    static List<String> rows(Activity activity) {
        // Idles first so that adapter changes posted to the main looper have landed before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.include_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Renders each row with the adapter and reads its text, so every row view must be a
            // TextView.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    static void tap(Activity activity, String row) {
        ListView list = activity.findViewById(R.id.include_listview);
        // The row is found by its shown text, so callers pass the exact label.
        int i = rows(activity).indexOf(row);
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent click(Activity activity, String row) {
        tap(activity, row);
        // The intent the tap started, or null when the tap started nothing, which the search test
        // relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Up to 500 rounds, each a 20 ms real sleep plus 100 ms of main-looper time, so about 10 s of
     * real time and 50 s of looper time. The final assertion turns a timeout into a test failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the first intent found.
        // getNextStartedActivity removes the intent it returns, so once one is stored it is not
        // asked for again.
        await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static LocalBookMainActivity localBooks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent i = main.intentFor(rows(main).indexOf("晨光读书"));
        return Robolectric.buildActivity(LocalBookMainActivity.class, i).setup().get();
    }

    /** 晨光读书 → 浏览存储卡 → the only card → folder "books" → the file: what the browser starts. */
    static Intent browseTo(String file) {
        // The storage-browse row starts the card list, and the card list at once starts the
        // browser for the single mounted card.
        Activity cards = Robolectric.buildActivity(SDCardListActivity.class, click(localBooks(), "浏览存储卡")).setup().get();
        Activity files = Robolectric.buildActivity(FileBrowseActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        click(files, "books");
        return click(files, file);
    }

    /** The reader started by intent, once its book is loaded. */
    static ActivityController<LocalBookReadActivity> read(Intent intent) throws InterruptedException {
        ActivityController<LocalBookReadActivity> reader = Robolectric.buildActivity(LocalBookReadActivity.class, intent).setup();
        ReaderBookView view = reader.get().findViewById(R.id.book_view);
        // Both conditions are needed: readerContext shows the reader has started, and a nonzero
        // page count shows the book text has been paged.
        await(() -> LocalBookReadActivity.readerContext != null && view.getPageCount() > 0);
        return reader;
    }

    static String page(LocalBookReadActivity reader) {
        // Joins the page label and the view's current speaking text with a space, for example
        // "第1页共1页 第一章 开始\n从前有座山。".
        return ((TextView) reader.findViewById(R.id.book_page)).getText() + " " + ((ReaderBookView) reader.findViewById(R.id.book_view)).getSpeakingText();
    }

    static Dialog menu(LocalBookReadActivity reader, String item) {
        // Passing null still shows the reader's own menu dialog. The item's position is found in
        // whichever string array matches the current jingdu mode, because the two modes list
        // different items.
        reader.onCreateOptionsMenu(null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        int i = Arrays.asList(reader.getResources().getStringArray(reader.isJingduMode()
                ? R.array.read_view_setting_jingdu_menu : R.array.read_view_setting_menu)).indexOf(item);
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest dialog, which is the one the item opened or the menu itself when the
        // item opened none.
        return ShadowDialog.getLatestDialog();
    }

    static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void txtFromTheBrowserIsReadAndSharedAndContinueReadingReopensIt() throws Exception {
        // Written in GBK rather than UTF-8, so the expected page also checks that the reader
        // decodes the file's encoding.
        File book = BookFiles.text(new File(root, "books/故事.txt"), "第一章 开始\n从前有座山。山里有座庙。\n", "GBK");
        ActivityController<LocalBookReadActivity> reader = read(browseTo("故事.txt"));
        assertEquals("第1页共1页 第一章 开始\n从前有座山。", page(reader.get()));

        menu(reader.get(), "分享");
        // The share item starts a chooser whose EXTRA_INTENT holds the send intent that carries
        // the file's content Uri.
        Intent share = shadowOf(reader.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.wellelor.happyboy.providers.FileProvider", uri.getAuthority());
        // Querying the FileProvider Uri gives the display name in column 0 and the byte size in
        // column 1.
        try (Cursor shared = reader.get().getContentResolver().query(uri, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("故事.txt", shared.getString(0));
            assertEquals(book.length(), shared.getLong(1));
        }
        // The reader is taken through to destroy before the hub's 继续阅读 row has to reopen the same
        // book.
        reader.pause().stop().destroy();

        Intent resume = click(localBooks(), "继续阅读");
        assertTrue(page(read(resume).get()).contains("从前有座山。"));
    }

    @Test
    public void recentlyOpenedBookReopensAndAMissingOneIsOfferedForDeletion() throws Exception {
        File book = BookFiles.text(new File(root, "books/童话.txt"), "很久以前。\n", "UTF-8");
        read(browseTo("童话.txt")).pause().stop().destroy();
        Intent recent = click(localBooks(), "最近打开");
        Activity history = Robolectric.buildActivity(BookHistoryActivity.class, recent).setup().get();
        // A history row holds the name, the read percentage (0.00% for a book opened but not read
        // further) and the full path.
        String row = "童话.txt  已读0.00%  路径：" + book.getPath();
        assertEquals(Arrays.asList(row), rows(history));
        assertEquals(book.getPath(), click(history, row).getStringExtra("txtPath"));
        // The book record keeps the file's byte length in bytes.
        assertEquals(book.length(), new app.database.BookDatabase(history).getBook("童话.txt").bytes); // the file's size

        book.delete();
        history = Robolectric.buildActivity(BookHistoryActivity.class, recent).setup().get();
        // Tapping a row whose file is gone shows a confirm dialog instead of starting the reader,
        // and confirming removes both the row and the database record.
        tap(history, row);
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        assertEquals(Arrays.asList(), rows(history));
        assertNull(new app.database.BookDatabase(history).getBook("童话.txt"));
    }

    /** Once a missing book's record is deleted, the row that moves up opens its own book. */
    @Test
    public void theRowUnderADeletedRecordOpensItsOwnBook() throws Exception {
        File kept = BookFiles.text(new File(root, "books/乙.txt"), "乙。\n", "UTF-8");
        File gone = BookFiles.text(new File(root, "books/甲.txt"), "甲。\n", "UTF-8");
        read(browseTo("乙.txt")).pause().stop().destroy();
        read(browseTo("甲.txt")).pause().stop().destroy();
        gone.delete();
        Activity history = Robolectric.buildActivity(BookHistoryActivity.class, click(localBooks(), "最近打开")).setup().get();
        // 甲 was opened last and appears first, so the history lists the newest books first.
        assertTrue(rows(history).get(0).startsWith("甲.txt"));
        tap(history, rows(history).get(0));
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        // After the first row is deleted, 乙 moves up to row 0, and tapping it must start the
        // reader with 乙's own path.
        assertEquals(kept.getPath(), click(history, rows(history).get(0)).getStringExtra("txtPath"));
    }

    @Test
    public void searchJumpsToTheHitAndAnEmptyKeywordSearchesNothing() throws Exception {
        StringBuilder filler = new StringBuilder();
        // Sixty filler lines plus the line with the hit make the book two pages long, so the hit
        // sits on page 2.
        for (int i = 0; i < 60; i++) {
            filler.append("山路弯弯走不完。\n");
        }
        BookFiles.text(new File(root, "books/长路.txt"), filler + "终于找到了宝藏。\n", "UTF-8");
        LocalBookReadActivity reader = read(browseTo("长路.txt")).get();
        assertTrue(page(reader).startsWith("第1页共2页"));

        Dialog search = menu(reader, "搜索");
        // Searching with the input still empty starts no results screen.
        search.findViewById(R.id.search_dialog_all).performClick();
        assertNull(shadowOf(reader).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edit_dialog_input)).setText("宝藏");
        search.findViewById(R.id.search_dialog_all).performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        LocalBookSearchActivity results = Robolectric.buildActivity(LocalBookSearchActivity.class, started).setup().get();
        ListView hits = results.findViewById(R.id.lv_local_book_search);
        await(() -> hits.getAdapter() != null);
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(null, 0, 0);
        // Robolectric does not hand a finished activity's result back to its caller, so the search
        // screen's result code and intent are passed to the reader by hand.
        shadowOf(reader).receiveResult(started, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(reader), page(reader).startsWith("第2页共2页"));

        // A page number typed on the number keys and entered with the centre key opens that page.
        reader.onKeyUp(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        reader.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(reader), page(reader).startsWith("第1页共2页"));
    }

    /** 自动筛选 lists the folders that hold books; 刷新 scans again while the user touches the screen. */
    @Test
    public void autoScanListsTheBookFoldersAndRefreshes() throws Exception {
        BookFiles.text(new File(root, "books/甲.txt"), "甲。\n", "UTF-8");
        AutoBrowseActivity scan = Robolectric.buildActivity(AutoBrowseActivity.class, click(localBooks(), "自动筛选")).setup().get();
        ListView folders = scan.findViewById(R.id.include_listview);
        await(() -> folders.getAdapter() != null && folders.getCount() > 0);
        // The count before 刷新, which the rescan must reach again.
        int found = folders.getCount();
        StoreTesting.tapBar(scan.getTitleBar(), "刷新");
        folders.onTouchModeChanged(true); // as the window calls it when the screen is touched
        await(() -> folders.getAdapter() != null && folders.getCount() == found);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found; i++) {
            names.add(((TextView) folders.getAdapter().getView(i, null, folders).findViewById(R.id.folder_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("books"));
    }

    /** The intent as the system starts it for another app: the one activity the package manager resolves it to, which must be expected. */
    static Intent resolve(Intent outside, Class<?> expected) {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(outside, 0);
        assertEquals(expected.getName(), found.activityInfo.name);
        // setClassName changes the given intent and returns it, so the caller builds its activity
        // from the same intent object.
        return outside.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    /** Another app's "share" of a text and "open with" of an epub reach the readers; a shared or viewed PDF reaches the book reader alone, which names its text after the PDF. */
    @Test
    public void booksFromOtherAppsReachTheReadersThroughTheManifest() throws Exception {
        File letter = BookFiles.text(new File(root, "books/来信.txt"), "远方的来信。\n", "UTF-8");
        // A text/plain share that carries a file Uri in EXTRA_STREAM, as another app would send
        // it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(letter));
        assertTrue(page(read(resolve(share, LocalBookReadActivity.class)).get()).contains("远方的来信。"));
        // An upper-case extension is read as text too; a type the reader cannot open is said so.
        File reply = BookFiles.text(new File(root, "books/回信.TXT"), "收到来信。\n", "UTF-8");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(reply));
        assertTrue(page(read(resolve(share, LocalBookReadActivity.class)).get()).contains("收到来信。"));
        // A single-byte .umd file opened from the browser makes the reader speak its
        // unsupported-type message through BoyTTSManager, and the test waits for that log line.
        BookFiles.write(new File(root, "books/旧书.umd"), new byte[] {1});
        Robolectric.buildActivity(LocalBookReadActivity.class, browseTo("旧书.umd")).setup();
        await(() -> ShadowLog.getLogsForTag("BoyTTSManager").stream().anyMatch(log -> log.msg.equals("text = 不支持此文件类型")));

        File epub = BookFiles.write(new File(root, "books/旅行.epub"), BookFiles.epub2());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(epub), "application/epub+zip");
        Activity converter = Robolectric.buildActivity(EpubConverterActivity.class, resolve(view, EpubConverterActivity.class)).setup().get();
        // The converter names the converted text after the epub, with a .txt extension.
        assertEquals("旅行.txt", awaitStarted(converter).getStringExtra("txtNames"));

        Uri pdf = Uri.fromFile(pdf("传单", "Hello flyer"));
        Intent viewPdf = new Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf");
        Intent sharePdf = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf);
        for (Intent outside : Arrays.asList(viewPdf, sharePdf)) {
            // Both the view intent and the send intent for the PDF must resolve to exactly one
            // activity in the package.
            assertEquals(1, converter.getPackageManager().queryIntentActivities(outside, 0).size());
        }
        Activity reader = Robolectric.buildActivity(LocalBookReadActivity.class, resolve(sharePdf, LocalBookReadActivity.class)).setup().get();
        Intent parse = awaitStarted(reader);
        // The reader passes the PDF's name without its extension to the parser screen.
        assertEquals("传单", parse.getStringExtra("name"));
        // The parser is built only after the file-access grant.
        allFilesAccess();
        Intent open = awaitStarted(Robolectric.buildActivity(PdfParserActivity.class, parse).setup().get());
        assertEquals(new File(StoragePaths.BOOK_DIR, "传单.txt").getPath(), open.getStringExtra("txtPath"));
        // The parser writes a page header line, the page text and a blank line for each page into
        // BOOK_DIR under the PDF's name.
        assertEquals("文本解析第1页,共1页\nHello flyer\n\n", text(new File(open.getStringExtra("txtPath"))));
    }

    /** The browser's rows inside the archive, then the reader intent for the entry. */
    Intent openFromArchive(String archive, String entry, List<String> listed) throws Exception {
        Activity cards = Robolectric.buildActivity(SDCardListActivity.class, click(localBooks(), "浏览存储卡")).setup().get();
        Activity files = Robolectric.buildActivity(FileBrowseActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        click(files, "books");
        click(files, archive);
        assertEquals(listed, rows(files));
        tap(files, entry);
        Intent open = awaitStarted(files);
        // The entry is extracted into BOOK_DIR under its own name, and the reader is pointed at
        // that copy.
        assertEquals(new File(StoragePaths.BOOK_DIR, entry).getPath(), open.getStringExtra("txtPath"));
        return open;
    }

    @Test
    public void zipAndRarAreBrowsedAsFoldersAndTheirEntryExtractedAndRead() throws Exception {
        BookFiles.write(new File(root, "books/合集.zip"), BookFiles.zip("短篇.txt", "小猫钓鱼。\n", "说明.dat", "x"));
        // An archive lists a row for going back up, then every entry, including the non-text
        // 说明.dat.
        Intent open = openFromArchive("合集.zip", "短篇.txt", Arrays.asList("返回上一层目录", "短篇.txt", "说明.dat"));
        assertTrue(page(read(open).get()).contains("小猫钓鱼。"));

        BookFiles.write(new File(root, "books/fables.rar"), BookFiles.rar("fox.txt", "狐狸和葡萄。\n"));
        open = openFromArchive("fables.rar", "fox.txt", Arrays.asList("返回上一层目录", "fox.txt"));
        assertTrue(page(read(open).get()).contains("狐狸和葡萄。"));
    }

    /** Back from an archive opened in a folder lists that folder again. */
    @Test
    public void backFromAnArchiveListsTheFolderThatHoldsIt() throws Exception {
        BookFiles.write(new File(root, "books/合集.zip"), BookFiles.zip("短篇.txt", "小猫钓鱼。\n"));
        Activity cards = Robolectric.buildActivity(SDCardListActivity.class, click(localBooks(), "浏览存储卡")).setup().get();
        FileBrowseActivity files = Robolectric.buildActivity(FileBrowseActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        click(files, "books");
        tap(files, "合集.zip");
        // goBack is called straight after the archive is opened, so the rows must return to the
        // books folder that holds the archive.
        files.goBack();
        assertTrue(rows(files).contains("合集.zip"));
    }

    @Test
    public void epubIsConvertedAndReadWithItsChapterTree() throws Exception {
        BookFiles.write(new File(root, "books/旅行.epub"), BookFiles.epub2());
        Intent convert = browseTo("旅行.epub");
        Activity converter = Robolectric.buildActivity(EpubConverterActivity.class, convert).setup().get();
        Intent open = awaitStarted(converter);
        assertEquals("旅行.txt", open.getStringExtra("txtNames"));
        LocalBookReadActivity reader = read(open).get();
        assertTrue(page(reader), page(reader).contains("清晨，我们出发了。"));

        // Waits until the chapter list has been saved under the book's txtPath in the "sp_chapter"
        // preferences before opening 目录, so the tree has chapters to show.
        await(() -> !((String) com.wellelor.lib.utils.SPUtils.get(reader, "sp_chapter", open.getStringExtra("txtPath"), "")).isEmpty());
        menu(reader, "目录");
        Intent chapters = shadowOf(reader).getNextStartedActivity();
        // visible() attaches the window so the RecyclerView lays out and creates its view holders.
        LocalChapterActivity tree = Robolectric.buildActivity(LocalChapterActivity.class, chapters).setup().visible().get();
        RecyclerView list = tree.findViewById(R.id.recycler_view_chapters);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a chapter finishes the tree with result code 1000121 and the chosen Chapter in
        // its "chapter" extra.
        assertEquals(1000121, shadowOf(tree).getResultCode());
        Chapter first = (Chapter) shadowOf(tree).getResultIntent().getSerializableExtra("chapter");
        assertEquals("第一章 出发", first.Title);
    }

    @Test
    public void wordDocumentIsExportedToTextAndRead() throws Exception {
        File docx = new File(root, "books/通知.docx");
        docx.getParentFile().mkdirs();
        // The smallest .docx the export reads here: a zip holding only word/document.xml with one
        // paragraph.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + "<w:p><w:r><w:t>明天放假。</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        // A text file left in BOOK_DIR by an earlier run is deleted, so the checked file can only
        // come from this export.
        new File(StoragePaths.BOOK_DIR, "通知.txt").delete();
        LocalBookReadActivity reader = read(browseTo("通知.docx")).get();
        assertTrue(page(reader), page(reader).contains("明天放假。"));
        // The export writes the paragraph's text followed by a newline.
        assertEquals("明天放假。\n", text(new File(StoragePaths.BOOK_DIR, "通知.txt")));
    }

    /** A one-page PDF (with the text, or blank like a scan) opened from the browser: the reader's intent for the PDF screen. */
    Intent pdfFromTheBrowser(String name, String text) throws Exception {
        pdf(name, text);
        // Deleted so that the parser has to produce the text again rather than find an old copy.
        new File(StoragePaths.BOOK_DIR, name + ".txt").delete();
        Activity reader = Robolectric.buildActivity(LocalBookReadActivity.class, browseTo(name + ".pdf")).setup().get();
        Intent parse = awaitStarted(reader);
        // The reader starts the PDF screen with type "ocr_local".
        assertEquals("ocr_local", parse.getStringExtra("type"));
        allFilesAccess();
        return parse;
    }

    /** A one-page PDF in the books folder, with the text or blank. */
    File pdf(String name, String text) throws Exception {
        File pdf = new File(root, "books/" + name + ".pdf");
        pdf.getParentFile().mkdirs();
        // PDFBox builds a letter-size page. The text is drawn in Helvetica at 12 pt, starting 72
        // pt from the left and 700 pt from the bottom. A null text leaves the page blank.
        try (PDDocument document = new PDDocument()) {
            PDPage pdfPage = new PDPage();
            document.addPage(pdfPage);
            try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                if (text != null) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(pdf);
        }
        return pdf;
    }

    /**
     * Registers the storage root as an external dir, maps this process's uid to the app package,
     * and allows MANAGE_EXTERNAL_STORAGE for that uid and package, so a check on that app-op for
     * the pair reads as allowed.
     */
    void allFilesAccess() {
        ShadowEnvironment.addExternalDir(root.getPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void pdfTextPagesAreConvertedThenRead() throws Exception {
        Intent parse = pdfFromTheBrowser("手册", "Hello PDF");
        Activity parser = Robolectric.buildActivity(PdfParserActivity.class, parse).setup().get();
        Intent open = awaitStarted(parser);
        assertEquals("文本解析第1页,共1页\nHello PDF\n\n", text(new File(open.getStringExtra("txtPath"))));
        assertTrue(page(read(open).get()).contains("Hello PDF"));
        // Converting the same PDF again replaces the earlier text instead of adding to it.
        open = awaitStarted(Robolectric.buildActivity(PdfParserActivity.class, parse).setup().get());
        assertEquals("文本解析第1页,共1页\nHello PDF\n\n", text(new File(open.getStringExtra("txtPath"))));

        File empty = BookFiles.write(new File(root, "books/空.pdf"), new byte[0]);
        // The same parse intent is pointed at an empty file. The parser then shows the 文件内容为空
        // toast and finishes, and await waits for isFinishing.
        parse.putExtra("url", empty.getPath()).putExtra("name", "空");
        parser = Robolectric.buildActivity(PdfParserActivity.class, parse).setup().get();
        Activity closing = parser;
        await(closing::isFinishing);
        assertEquals("文件内容为空", ShadowToast.getTextOfLatestToast());
    }

    /** 开启精读 shows the book as paragraphs; a tapped one tells its place; 跳转到段落 keeps the place; 关闭精读 returns to pages. */
    @Test
    public void jingduModeListsTheParagraphsAndKeepsThePlaceJumpedTo() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            // Each paragraph is "第i段。\n", so paragraphs 1 to 9 have 4 characters before the
            // newline and paragraphs 10 to 40 have 5.
            text.append("第").append(i).append("段。\n");
        }
        BookFiles.text(new File(root, "books/四十段.txt"), text.toString(), "UTF-8");
        LocalBookReadActivity reader = read(browseTo("四十段.txt")).get();
        menu(reader, "开启精读");
        ListView paragraphs = reader.findViewById(R.id.lv_jingdu);
        assertEquals(View.VISIBLE, paragraphs.getVisibility());
        assertEquals("第2段。\n", StoreTesting.rows(paragraphs).get(1));
        paragraphs.performItemClick(null, 1, 1);
        // The 5 characters of 第2段 match its text including the newline. The 191 for the whole book
        // matches the characters without newlines: 9×4 + 31×5 = 36 + 155 = 191.
        assertEquals("第2段，共40段，本段5字，全书191字",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

        Dialog jump = menu(reader, "跳转到段落");
        ((EditText) jump.findViewById(res.MenuIds.inputEdit)).setText("30");
        jump.findViewById(res.MenuIds.confirmButton).performClick();
        // A second of looper time lets the jump's posted or delayed work finish before jingdu mode
        // is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu(reader, "关闭精读");
        assertEquals(View.GONE, paragraphs.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.book_view).getVisibility());
        // Typing 30 stores paragraphIndex 29, so the stored index counts from 0.
        assertEquals(29, new app.database.BookDatabase(reader).getBook("四十段.txt").paragraphIndex);
    }

    /** Runs the main looper's tasks one by one until the engine was asked to speak count texts. */
    static void untilSpoken(TextToSpeech tts, int count) {
        // Runs one task at a time, up to 1000, so the check can stop right after a given sentence
        // has been passed to the engine.
        for (int i = 0; i < 1000 && shadowOf(tts).getSpokenTextList().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Clicks the setting with this key in the settings screen's list. */
    static void clickSetting(LocalBookSettingActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The settings list's items are Preference objects, and each one whose key matches is
            // clicked.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The started settings intent is returned through opened, so the caller can later answer it
     * with receiveResult.
     */
    static LocalBookSettingActivity settings(LocalBookReadActivity reader, Intent[] opened) {
        menu(reader, "阅读设置");
        opened[0] = shadowOf(reader).getNextStartedActivity();
        return Robolectric.buildActivity(LocalBookSettingActivity.class, opened[0]).setup().get();
    }

    /** 阅读设置 opens the reader's settings: a typed font size is kept, at most 30, a blank one refused; 朗读引擎设置 opens the engine's. */
    @Test
    public void readerSettingsKeepATypedFontSizeAndRefuseABlankOne() throws Exception {
        BookFiles.text(new File(root, "books/字号.txt"), "大字。\n", "UTF-8");
        LocalBookReadActivity reader = read(browseTo("字号.txt")).get();
        LocalBookSettingActivity settings = settings(reader, new Intent[1]);
        // The blank input must be refused with a toast. The 55 is accepted but stored as the
        // maximum of 30.
        for (String typed : new String[] {" ", "55"}) {
            clickSetting(settings, "set_font_size");
            Dialog size = ShadowDialog.getLatestDialog();
            ((EditText) size.findViewById(res.MenuIds.inputEdit)).setText(typed);
            size.findViewById(res.MenuIds.confirmButton).performClick();
            if (typed.isBlank()) {
                assertEquals("输入无效", StoreTesting.toast());
            }
        }
        assertEquals(30, reader.getSharedPreferences("local_book", 0).getInt("set_font_size", 0));
        clickSetting(settings, "boyinfo_voice_setting");
        assertEquals(SecondTTSEngineSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** With 背景音乐 on, each resume of the reading plays the music anew and releases the paused player. */
    @Test
    public void backgroundMusicKeepsOnePlayerAcrossPauses() throws Exception {
        // The provider gives every data source a 60-second duration, so prepared players can
        // report playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BookFiles.text(new File(root, "books/伴乐.txt"), "第一句。第二句。\n", "UTF-8");
        LocalBookReadActivity reader = read(browseTo("伴乐.txt")).get();
        // 背景音乐 turns the music on, and each centre-key press then switches between resume and
        // pause.
        menu(reader, "背景音乐");
        KeyEvent center = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        reader.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, center); // resume
        android.media.MediaPlayer first = reader.musicPlayer;
        assertTrue(first.isPlaying());
        reader.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, center); // pause
        reader.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, center); // resume
        assertTrue(reader.musicPlayer.isPlaying());
        // After the second resume, the player from the first resume has been released and reached
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /**
     * With 锁屏后继续朗读 ticked in the reader's settings, the screen going off hands the reading to the
     * background service, where a call stops it and keeps the place; unticked, the reader goes on.
     */
    @Test
    public void screenOffHandsTheReadingToTheServiceWhereACallStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each source gets only a 100 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        BookFiles.text(new File(root, "books/夜读.txt"), "第一句。第二句。第三句。第四句。\n", "UTF-8");
        LocalBookReadActivity reader = read(browseTo("夜读.txt")).get();
        ReaderBookView view = reader.findViewById(R.id.book_view);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init is reported by hand because the shadow engine never calls its listener.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        untilSpoken(tts, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With background reading unticked, a screen-off broadcast leaves the reader open and it
        // speaks the next sentence.
        untilSpoken(tts, 2); // the broadcast came while the first sentence was read
        assertFalse(reader.isFinishing());

        Intent[] opened = new Intent[1];
        clickSetting(settings(reader, opened), "background_read");
        // The settings screen is answered with RESULT_CANCELED, as when the user backs out after
        // ticking background_read.
        shadowOf(reader).receiveResult(opened[0], Activity.RESULT_CANCELED, null);
        reader.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(view.isSpeaking());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With the box ticked, screen off finishes the reader and starts the background service,
        // whose intent is taken from the application's started services.
        assertTrue(reader.isFinishing());

        BookReaderService service = Robolectric.buildService(BookReaderService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        untilSpoken(speech, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        // The outgoing-call broadcast stops the service after it has spoken only the second
        // sentence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("第二句。"), shadowOf(speech).getSpokenTextList());
        // pageSentenceIndex 1 is the second sentence counted from 0, which is where the stopped
        // reading is kept.
        assertEquals(1, new app.database.BookDatabase(service).getBook("夜读.txt").pageSentenceIndex);
    }
}
