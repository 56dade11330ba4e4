/*
 * Converts a PDF into a plain-text book one page at a time, then opens the result in the local
 * book reader. onCreate checks all-files access, unpacks the OCR models, reads the user record and
 * checks the network. loadDocument then copies the source into the PDF directory on a worker
 * thread, opens it and counts the pages that have text blocks. A main-thread handler drives the
 * page loop: message 0 or 3 advances currentPage and starts extractPageText, which either writes
 * the page's own text or renders the page; rendering ends in message 1, which sends the bitmap to
 * the online presenter or the bound offline AIDL service, and their results come back through
 * writeOutput and another message 0. After the last page, message 2 opens the output file;
 * onDestroy closes the document under the activity lock that page loading and rendering also take.
 */
package com.wellelor.happyboy.pdf;

import app.pdf.BackgroundTask;
import app.pdf.CookieTask;
import app.pdf.OcrPresenter;
import app.pdf.OcrView;
import app.pdf.PdfRenderer;
import app.pdf.TaskRunner;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.export.ModelAssets;
import app.calendar.ToastUtils;
import app.media2.UriPathUtils;
import app.ocr.aidl.PaddleOcrAidl;
import app.storage.StoragePaths;
import app.util.AppUtils2;
import app.util.DialogHelper;
import app.util.JsonUtils2;

import com.artifex.mupdf.fitz.Cookie;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Point;
import com.artifex.mupdf.fitz.StructuredText;
import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.OcrResultBean;
import com.wellelor.happyboy.beans.UserDetailsBean;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.lib.utils.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class PdfParserActivity extends BaseActivity implements OcrView {
    private ParcelFileDescriptor fileDescriptor;
    /**
     * Set by the loading thread and cleared by onDestroy under the activity lock; a null value
     * stops both the page loop and any pending render.
     */
    private Document document;
    private PdfRenderer pdfRenderer;
    /**
     * Zero-based index of the page being processed. loadDocument sets it to -1 so the first
     * message 0 moves it to page 0, and the failure paths step it back one so the next advance
     * repeats the same page.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Pages with and without structured-text blocks, counted while loading; a textPageCount of
     * zero sends every page through rendering and OCR.
     */
    private int textPageCount;
    private int scannedPageCount;
    /**
     * Used as the render target size for every page.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Read from the "local_book" preferences in onCreate, both defaulting to true.
     */
    private boolean showPageTitle;
    private boolean lineFeed;
    /**
     * Picks the online presenter over the offline service in message 1. onResume sets it from the
     * saved setting ("0" means online) only while the network is connected, and the no-network
     * dialog clears it.
     */
    private boolean onlineRecognition;
    /**
     * The "name" extra plus ".txt"; the copied PDF takes the same name with ".pdf" instead.
     */
    private String outputFileName;
    private String inputType;
    /**
     * Last rendered page: it is passed back to the renderer as the target for the next page and
     * handed to recognition by message 1.
     */
    private Bitmap pageBitmap;
    private ImageView pageImage;
    private TextView progressText;
    private TextView contentInfoText;
    /**
     * Created on the first online recognition and reused for later pages.
     */
    private OcrPresenter bitmapHandler;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 3:
                    // Move on to the next page, or finish after the last one
                    if (null == document) {
                        return;
                    }
                    // With pageCount 3, pages 0 to 2 are done once currentPage is 2, and 2 ≥ 2
                    // finishes. A document with no pages finishes at once because -1 ≥ -1, and
                    // message 2 then reports failure unless an output file of that name already
                    // exists.
                    if(currentPage>=pageCount-1){
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    currentPage++;
                    progressText.setText("正在识别第" + (currentPage + 1) + "页");
                    // Page loading runs off the main thread; the thread reads the currentPage
                    // field when it starts.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            extractPageText(currentPage);
                        }
                    }.start();
                    break;
                case 1:
                    // The page bitmap has been rendered and can be recognized
                    if (onlineRecognition) {
                        if (null == bitmapHandler) {
                            bitmapHandler = new OcrPresenter(PdfParserActivity.this);
                        }
                        bitmapHandler.recognize(pageBitmap);
                    }else{
                        recognizeBitmap(pageBitmap);
                    }
                    pageImage.setImageBitmap(pageBitmap);
                    break;
                case 2:
                    // A finished conversion opens the reader with the "txtPath" and "txtNames"
                    // extras; the screen closes either way.
                    File file = new File(StoragePaths.BOOK_DIR, outputFileName);
                    if (file.exists()) {
                        Intent intent = new Intent();
                        Bundle localBookBundle = new Bundle();
                        HashMap<String, String> localPathMap = new HashMap<>();
                        localPathMap.put("name", outputFileName);
                        localBookBundle.putString("txtPath", file.getPath());
                        localBookBundle.putString("txtNames", outputFileName);
                        intent.putExtras(localBookBundle);
                        intent.setClass(getActivity(), LocalBookReadActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showLongToast(getApplicationContext(), "识别失败");
                    }
                    finish();
                    break;
                case 4:
                    ToastUtils.showLongToast(getApplicationContext(), "文件内容为空");
                    finish();
                    break;
                case 7:
                    contentInfoText.setText("文件共：" + pageCount+"页, "+"其中文本页" + textPageCount +"页,"+"扫描页"+ scannedPageCount+"页");
                    break;
            }
        }
    };
    /**
     * Set in onServiceConnected and cleared on disconnect; renderCurrentPage checks it to decide
     * whether to bind first or render.
     */
    public PaddleOcrAidl ocrService;
    private ServiceConnection serviceConnection;
    /**
     * Set when the user leaves for the all-files-access settings, so onResume knows to recreate
     * the screen on return.
     */
    private boolean waitingForPermission = false;

    /**
     * Writes one page's text to the output file: page 0 starts it afresh, so a file left by an
     * earlier conversion of the same name is replaced, and later pages are appended in page order.
     * The mode heading and the total page count appear only on page 0. Nothing is written when
     * outputFileName is empty or external storage is not mounted.
     */
    public void writeOutput(String content, boolean textParse) {
        if (TextUtils.isEmpty(outputFileName)) {
            return;
        }

        try {
            StringBuilder builder = new StringBuilder();
            // The mode heading has no line break after it, so it runs straight into the page title
            // or the text.
            if (currentPage == 0) {
                if (textParse) {
                    builder.append("文本解析");
                } else {
                    if(onlineRecognition){
                        builder.append("在线识别");
                    }else{
                        builder.append("离线识别");
                    }
                }
            }
            // A null or empty page still produces its title and a line break.
            if(TextUtils.isEmpty(content)){
                content = "";
            }
            if (showPageTitle) {
                if (currentPage == 0) {
                    builder.append("第");
                    builder.append(currentPage + 1);
                    builder.append("页,共");
                    builder.append(pageCount);
                    builder.append("页\n");
                    builder.append(content);
                    builder.append("\n");

                } else {
                    builder.append("第");
                    builder.append(currentPage + 1);
                    builder.append("页");
                    builder.append("\n");
                    builder.append(content);
                    builder.append("\n");
                }
            } else {
                builder.append(content);
                builder.append("\n");
            }
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File file = new File(StoragePaths.BOOK_DIR, outputFileName);
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Page 0 truncates and later pages append. A page 0 that never reaches this
                // method, such as an empty OCR result, leaves an older file of that name in place
                // and later pages append to it.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file, currentPage != 0)));
                writer.write(builder.toString());
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lable fields in result order, with a line break after each when lineFeed is on and
     * none otherwise. A null or empty list still writes an empty page.
     */
    private void showOcrResults(ArrayList<OcrResultBean> results) {
        StringBuilder builder = new StringBuilder();
        if (results != null && results.size() > 0) {
            int size = results.size();
            for (OcrResultBean info : results) {
                String text = info.lable;
                if (lineFeed) {
                    builder.append(text);
                    builder.append("\n");
                } else {
                    builder.append(text);
                }
            }
        }
        writeOutput(builder.toString(), false);
    }

    /**
     * Each provider row with non-empty user JSON is parsed and saved. A row with empty JSON, or no
     * rows at all, shows a dialog whose button finishes the activity; when there are no rows an
     * empty UserDetailsBean is saved first. The dialog does not block onCreate, which goes on to
     * load the document.
     */
    private void checkUserDetails() {
        Uri uri = Uri.parse("content://com.wellelor.voiceback.wellelor_user/wellelor_user.db");
        Cursor userCursor = this.getContentResolver().query(uri, null, null, null, null);
        String userJsonInfo;
        if (userCursor != null && userCursor.getCount() != 0) {
            while (userCursor.moveToNext()) {
                int userIndex = userCursor.getColumnIndex("user_info_json");
                userJsonInfo = userCursor.getString(userIndex);
                if (!TextUtils.isEmpty(userJsonInfo)) {

                    UserDetailsBean userDetailsBean = JsonUtils2.fromJson(userJsonInfo,UserDetailsBean.class);
                    if (userDetailsBean != null) {
                        UserSettings.saveUserDetails(PdfParserActivity.this,userDetailsBean);
                    }
                }else{
                    DialogHelper.createSimpleDialog(getActivity(), null, "请打开示例助手并登陆账号后才可使用该功能", "确定", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            PdfParserActivity.this.finish();
                        }
                    }, null).show();
                }
            }

        } else {
            UserDetailsBean userDetailsBean = new UserDetailsBean();
            UserSettings.saveUserDetails(PdfParserActivity.this,userDetailsBean);
            DialogHelper.createSimpleDialog(getActivity(), null, "请打开示例助手并登陆账号后才可使用该功能", "确定", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    PdfParserActivity.this.finish();
                }
            }, null).show();
        }

        // Closed after all rows are read, whether or not any dialog was shown.
        if (null != userCursor) {
            userCursor.close();
        }
    }

    /**
     * Runs on a worker thread, and the parameter shadows the field. On text pages each block's
     * lines are joined with no separator, with a break after each block when lineFeed is on; the
     * page is written and message 3 advances the loop.
     */
    private void extractPageText(int currentPage) {
        StringBuilder builder = new StringBuilder();
        StructuredText text;
        // onDestroy closes the document under the same lock, so a page that starts after that
        // stops here.
        synchronized (this) {
            if (null == document) {
                return;
            }
            text = document.loadPage(currentPage).toStructuredText();
        }
        StructuredText.TextBlock[] textBlock = text.getBlocks();
        int blockCnt = textBlock.length;
        // Pages are rendered and recognized when OCR is requested or the file has no text pages
        if ((inputType != null && inputType.equals("ocr")) || textPageCount == 0) {
            renderCurrentPage();
            return;
        }
        for (int b = 0; b < blockCnt; b++) {
            StructuredText.TextBlock block = textBlock[b];
            for (StructuredText.TextLine line : block.lines) {
                for (StructuredText.TextChar ch : line.chars) {
                    builder.append((char) ch.c);
                }
            }
            if (lineFeed) {
                builder.append("\n");
            }
        }

        writeOutput(builder.toString(), true);
        handler.sendEmptyMessage(3);
    }

    private void loadDocument() {
        final Intent intent = getIntent();
        inputType = intent.getStringExtra("type");
        String inputPath = null;
        Uri uri = null;
        // Share intents carry the file in EXTRA_STREAM; other launches carry it in the data URI.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else {
            uri = intent.getData();
        }

        // The OCR modes take the path from the "url" extra, but a URI, if present, is still what
        // gets copied.
        if(!TextUtils.isEmpty(inputType) && (inputType.equals("ocr") || inputType.equals("ocr_local"))){
            inputPath = intent.getStringExtra("url");
        } else {
            inputPath = UriPathUtils.resolvePath(this, uri);
        }
        final String path = inputPath;
        final Uri sourceUri = uri;
        File bookDir = new File(StoragePaths.BOOK_DIR);
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        File dir = new File(StoragePaths.PDF_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A missing "name" extra yields "null.txt" through string concatenation.
        outputFileName = getIntent().getStringExtra("name") + ".txt";
        // Both the text file and the PDF copy must resolve inside their directories; a name such
        // as "../x" fails here and the screen closes.
        if (!isInsideDir(StoragePaths.BOOK_DIR, outputFileName)
                || !isInsideDir(StoragePaths.PDF_DIR, outputFileName.replace(".txt", ".pdf"))) {
            ToastUtils.showLongToast(getApplicationContext(), "识别失败");
            finish();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    String pdfNativePath = path;
                    // Copy the source into the PDF directory so it can be opened by path
                    if (!pdfNativePath.contains(StoragePaths.PDF_DIR)) {
                        ParcelFileDescriptor descriptor = null;
                        FileInputStream inputStream = null;
                        // The URI is preferred; the plain path is read only when there is no URI.
                        if (sourceUri != null) {
                            descriptor = getActivity().getContentResolver().openFileDescriptor(sourceUri, "r");
                            inputStream = new FileInputStream(descriptor.getFileDescriptor());
                        } else {
                            inputStream = new FileInputStream(path);
                        }
                        // A source reporting zero available bytes is treated as empty and ends the
                        // screen through message 4.
                        if (inputStream.available() == 0) {
                            handler.sendEmptyMessage(4);
                            inputStream.close();
                            return;
                        }
                        pdfNativePath = StoragePaths.PDF_DIR + "/" + outputFileName.replace(".txt", ".pdf");
                        FileOutputStream fileOutputStream = new FileOutputStream(pdfNativePath);
                        // 2,000,000-byte buffer; each read writes only the bytes it returned.
                        byte[] buffer = new byte[(int) 2e6];
                        int length = 0;
                        while ((length = inputStream.read(buffer)) != -1) {
                            ByteArrayInputStream bufferInput = new ByteArrayInputStream(buffer);
                            fileOutputStream.write(buffer, 0, length);
                            bufferInput.close();
                        }

                        if (null != descriptor) {
                            descriptor.close();
                        }
                        inputStream.close();
                        fileOutputStream.close();
                    }

                    pdfRenderer = new PdfRenderer(pdfNativePath);
                    document = pdfRenderer.getDocument();
                    pageCount = pdfRenderer.getPageCount();
                    // Starts at -1 so the first message 0 moves it to page 0.
                    currentPage = -1;
                    // Loads every page once; a page with at least one text block counts as a text
                    // page, any other as a scanned page.
                    for (int n = 0; n < pageCount; n++) {
                        StructuredText text = document.loadPage(n).toStructuredText();
                        StructuredText.TextBlock[] textBlock = text.getBlocks();
                        if (textBlock.length > 0) {
                            textPageCount++;
                        } else {
                            scannedPageCount++;
                        }
                    }

                    // The queue keeps order, so the counts are shown before the first page starts.
                    handler.sendEmptyMessage(7);
                    handler.sendEmptyMessage(0);
                } catch (Resources.NotFoundException | FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * With base "/sd/books", name "a.txt" resolves to "/sd/books/a.txt" and passes, while
     * "../a.txt" resolves to "/sd/a.txt" and fails. An IOException during resolution also fails
     * the check.
     */
    private static boolean isInsideDir(String baseDir, String fileName) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, fileName).getCanonicalPath();
            // The trailing separator stops a sibling such as "/sd/books2" from matching
            // "/sd/books".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * While the service is unbound this only binds, and onServiceConnected calls back here, so
     * rendering always waits for the offline service, even in online mode. Otherwise the full page
     * is drawn at screen size from offset 0,0.
     */
    public void renderCurrentPage() {
        if (null == ocrService) {
            bindOcrService();
        } else {
            Point size = new Point(screenWidth,
                    screenHeight);
            // The runner's callbacks are empty; the task itself reports through message 1.
            new TaskRunner<Void, Void>(createRenderTask(pageBitmap, size.x, size.y,
                    0, 0, size.x, size.y)) {
                @Override
                public void deliverResult(Void result) {
                }

                @Override
                public void onStart() {
                }
            }.execute();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 on a worker thread and sends it to the AIDL
     * service, which answers with a JSON list of OcrResultBean. An empty answer or an unparsable
     * list writes nothing for the page, but the loop still advances.
     */
    public void recognizeBitmap(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ByteArrayOutputStream outputStream = null;
                try {
                    outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                    byte[] data = outputStream.toByteArray();
                    String ocrResult = ocrService.recognizeImage(data);
                    if (!TextUtils.isEmpty(ocrResult)) {
                        ArrayList<OcrResultBean> resultBeans = JsonUtils2.fromJson(ocrResult, new TypeToken<ArrayList<OcrResultBean>>() {
                        });
                        if (resultBeans != null) {
                            showOcrResults(resultBeans);
                        }
                    }
                    handler.sendEmptyMessage(0);
                    outputStream.close();
                } catch (Exception e) {
                    // On failure, stepping back before message 0 repeats the page; page 0 drops to
                    // -1 and then comes back to 0.
                    if (currentPage >= 0) {
                        currentPage--;
                    }
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } finally {
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Binds by action within this app's own package, creating the service if needed; rendering
     * resumes once the connection arrives.
     */
    public void bindOcrService() {
        if (null == ocrService) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ocrService = PaddleOcrAidl.Stub.asInterface(service);
                    renderCurrentPage();
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    ocrService = null;
                }
            };
            Intent intent = new Intent();
            intent.setAction("com.wellelor.paddle.ocr");
            intent.setPackage(getPackageName());
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Success callback from the online presenter: it writes the text with an extra line break and
     * advances.
     */
    @Override
    public void showText(String text) {
        writeOutput(text + "\n", false);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setLoading(boolean loading) {
    }

    /**
     * Any other code skips the page, since it advances without writing.
     */
    @Override
    public void showError(String text, long erroCode) {
        // For this error code the current page is tried again
        if (erroCode == -2012211) {
            if (currentPage >= 0) {
                currentPage--;
            }
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Screen-on is kept for the whole conversion. Recognition preferences are read before the
     * permission check, so they are in place when the screen is recreated.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitleWithBack("PDF识别", true);
        setContentView(R.layout.activity_pdf_parser);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        pageImage = findViewById(R.id.iv_pdf_page);
        progressText = findViewById(R.id.tv_pdf_progress);
        contentInfoText = findViewById(R.id.tv_pdf_content_info);
        showPageTitle = (Boolean) SPUtils.get(this, "local_book", "pdf_page_title", true);
        lineFeed = (Boolean) SPUtils.get(this, "local_book", "pdf_line_feed", true);
        // Without all-files access on Android 11 and later, loading is deferred. onResume
        // recreates the screen once the user returns with the permission granted, so this runs
        // again and takes the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            DialogHelper.createSimpleDialog(this, null,
                    this.getString(R.string.need_allow_visit_all_file_permission), "确定", getString(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            waitingForPermission = true;
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }, null).show();
        } else {
            // The model archive is unpacked only when det.pdmodel is missing from the app files
            // directory.
            File modelFile = new File(getFilesDir().getAbsoluteFile() + "/models/det.pdmodel");
            if (!modelFile.exists()) {
                ModelAssets.extractAssetZip(this, "models.zip", getFilesDir().getAbsoluteFile() + "/models");
            }
            checkUserDetails();
            // Offline, the user either confirms offline recognition, which then loads, or leaves;
            // online, loading starts at once and onResume picks the mode from the setting.
            if (!AppUtils2.isNetworkConnected(this)) {
                DialogHelper.createSimpleDialog(this, null, "当前无网络,是否使用OCR离线引擎识别文件", "确定", "退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        onlineRecognition = false;
                        loadDocument();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                }).show();
            } else {
                loadDocument();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Queued messages are dropped first, so no advance or finish runs after destruction.
            handler.removeCallbacksAndMessages(null);
            // Unbinds only while connected, since ocrService is cleared on disconnect.
            if (null != serviceConnection && null != ocrService) {
                unbindService(serviceConnection);
            }
            if (null != fileDescriptor) {
                fileDescriptor.close();
                fileDescriptor = null;
            }
            if (null != pdfRenderer) {
                // Closing and clearing the document under the lock makes a running page load or
                // render task see null and stop.
                synchronized (this) {
                    pdfRenderer.close();
                    document = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager() && waitingForPermission) {
                waitingForPermission = false;
                recreate();
            }
        }
        // "0" selects online recognition. While offline the previous value is kept, so the
        // no-network dialog's choice holds.
        String mode = (String) SPUtils.get(this, "local_book", "pdf_ocr_recognition_setting", "0");
        if (AppUtils2.isNetworkConnected(this)) {
            onlineRecognition = mode.equals("0") ? true : false;
        }
    }

    /**
     * The returned task renders under the activity lock into pageBitmap, passing the cookie to the
     * renderer, then posts message 1. Page 0 is posted with a 1000 ms delay and later pages at
     * once.
     */
    protected BackgroundTask<Void, Void> createRenderTask(Bitmap bitmap, float viewW, float viewH,
                                                          int left, int top, float pageW, float pageH) {
        final Bitmap fBitmap = bitmap;
        final float width = viewW;
        final float height = viewH;
        final int offsetX = left;
        final int offsetY = top;
        final float pWidth = pageW;
        final float pHeight = pageH;

        return new CookieTask<Void, Void>() {
            @Override
            public Void runWithCookie(final Cookie cookie, final Void... params) {
                synchronized (PdfParserActivity.this) {
                    if (null == document) {
                        return null;
                    }
                    pageBitmap = pdfRenderer.renderPage(fBitmap, currentPage, width, height,
                            offsetX, offsetY, pWidth, pHeight, cookie);
                }
                // Reads the currentPage field after rendering has finished.
                if (currentPage == 0) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    handler.sendEmptyMessage(1);
                }
                return null;
            }
        };
    }
}
