/*
 * Robolectric tests that take a PDF from the browser flow supplied by LocalBookReadingTest, open
 * PdfParserActivity on it, and read the text of the book the screen finally starts. setUp mounts
 * the storage and registers the OCR service as the binder for the OCR bind intent, and tearDown
 * unmounts the storage. The offline tests mark every network disconnected before the activity is
 * built, because the engine question appears as soon as setup() returns. book() waits for the
 * started reader and loads the file named by its "txtPath" extra.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;

import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.paddle.PaddleOcrService;
import com.wellelor.happyboy.pdf.PdfParserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;


/**
 * A scanned PDF page from the main menu (晨光读书 → browser → the PDF): the PDF screen binds the
 * offline OCR service, renders the page and recognises it online or, with no network,
 * offline. Both stand-ins find no text, so the book holds the page's heading only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfScanTest {
    /**
     * Used only as a holder of storage and file helpers; mountStorage in setUp and unmountStorage
     * in tearDown run as a pair around every test.
     */
    private final LocalBookReadingTest books = new LocalBookReadingTest();
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void setUp() throws Exception {
        books.mountStorage();
        // Robolectric starts no service on bindService: hand it the one the manifest names for the action.
        Application app = RuntimeEnvironment.getApplication();
        // The shadow answers bindService only for an intent that matches this one, so the action
        // and package have to be the ones the PDF screen binds with.
        Intent ocr = new Intent("com.wellelor.paddle.ocr").setPackage(app.getPackageName());
        // setupService creates the service and runs onCreate, so the binder it returns is ready
        // before any test binds to it.
        PaddleOcrService service = Robolectric.setupService(PaddleOcrService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ocr,
                new ComponentName(app, PaddleOcrService.class), service.onBind(ocr));
    }

    @After
    public void tearDown() {
        books.unmountStorage();
    }

    /** The text of the book the PDF screen opens when it is done. */
    private static String book(Activity parser) throws Exception {
        // awaitStarted blocks until the parser has started its next screen; the "txtPath" extra on
        // that intent names the text file the recognised pages were written to.
        return LocalBookReadingTest.text(new File(LocalBookReadingTest.awaitStarted(parser).getStringExtra("txtPath")));
    }

    @Test
    public void scannedPageIsRenderedAndRecognisedOnline() throws Exception {
        Intent parse = books.pdfFromTheBrowser("扫描", null);
        Activity parser = Robolectric.buildActivity(PdfParserActivity.class, parse).setup().get();
        // One page, so the heading reads page 1 of 1; nothing follows it but blank lines, because
        // recognition returned no text.
        assertEquals("在线识别第1页,共1页\n\n\n", book(parser));
    }

    @Test
    public void withNoNetworkTheUserChoosesTheOfflineEngine() throws Exception {
        Intent parse = books.pdfFromTheBrowser("离线", null);
        // This has to happen before buildActivity, since the screen checks connectivity while
        // setup() runs and only then asks about the offline engine.
        disconnect();
        Activity parser = Robolectric.buildActivity(PdfParserActivity.class, parse).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前无网络,是否使用OCR离线引擎识别文件", shadowOf(ask).getMessage().toString());
        // The positive answer picks the offline engine; the heading then says offline and ends
        // with one fewer newline than the online result.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("离线识别第1页,共1页\n\n", book(parser));
    }

    @Test
    public void accessGrantedFromTheDialogStartsTheScreenAsAtFirst() throws Exception {
        Intent parse = books.pdfFromTheBrowser("授权", null);
        Application app = RuntimeEnvironment.getApplication();
        // With the all-files-access op set to MODE_IGNORED, the screen first asks for storage
        // access instead of going straight to recognition.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        disconnect();
        ActivityController<PdfParserActivity> parser = Robolectric.buildActivity(PdfParserActivity.class, parse).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the access dialog's positive button posted before the grant is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        books.allFilesAccess();
        // Pausing and resuming imitates coming back from the settings page; with access now
        // granted, resume must run the start-up checks again and so reach the no-network question.
        parser.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前无网络,是否使用OCR离线引擎识别文件", shadowOf(ask).getMessage().toString());
    }

    /**
     * Replaces every network the ConnectivityManager reports with a DISCONNECTED NetworkInfo of
     * the same type, so any lookup by type also sees no connection.
     */
    private static void disconnect() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }
}
