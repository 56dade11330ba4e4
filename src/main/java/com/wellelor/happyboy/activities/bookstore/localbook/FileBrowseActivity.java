/*
 * Lets the user browse storage folders, or the entries of a zip or rar archive, and open a
 * supported book file in a reader or converter screen. Two parallel lists hold the rows: nameList
 * supplies the adapter's text and pathList the path behind the same position. Archive entries are
 * never shown from disk; each is given a virtual path under StoragePaths.BOOK_DIR, and archivePath
 * being non-empty marks the rows as archive entries. Tapping a supported entry starts ExtractTask,
 * which writes the file into BOOK_DIR on a background thread and then launches the matching
 * activity. pathStack and titleStack are pushed on navigation and popped together by goBack.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.calendar.ToastUtils;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import app.util.ControlKeyBroadcaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import app.storage.StoragePaths;
import app.storage.StorageUtils;

public class FileBrowseActivity extends BaseActivity {
    /**
     * 当前路径
     */
    private String currentPath;
    /**
     * SD卡目录
     */
    private String sdCardPath;
    /**
     * txt等文件路径列表
     */
    private ArrayList<String> pathList = null;
    /**
     * 目录和txt等文件名称列表
     */
    private ArrayList<String> nameList = null;

    /**
     * 压缩包内的条目名称
     */
    private ArrayList<String> archiveEntries = null;

    // 压缩zip文件
    private ZipFile zipFile;

    /**
     * 压缩文件路径
     */
    private String archivePath = "";

    /**
     * Filled by listDirectory; when it has more than one entry, a path equal to any of them is a
     * storage root and is not pushed on pathStack.
     */
    ArrayList<String> storagePaths;
    /**
     * ListView控件
     */
    private ListView listView;
    /**
     * 文本
     */
    private TextView hintView;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;
    /**
     * 返回上一层目录
     */
    public final String backLabel = "返回上一层目录";
    /**
     * 相对布局
     */
    private RelativeLayout rootLayout;
    /**
     * 接收主界面传过来的txt文件路径
     */
    private String bookPath;
    /**
     * 已进入目录的上级路径栈
     */
    ArrayList<String> pathStack = new ArrayList<String>();
    /**
     * 标题栈
     */
    ArrayList<String> titleStack = new ArrayList<String>();

    private boolean renameMode = false;

    /**
     * 在应用程序初始创建的时候，执行此方法，方法被调用后，载入信息到自己定义的链表中
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("文件列表");
        // The base title stays at the bottom of the stack, because goBack removes the top entry
        // and then shows the one below it.
        titleStack.add("文件列表");
        setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        setContentView(R.layout.include_list);

        listView = (ListView) findViewById(R.id.include_listview);
        rootLayout = (RelativeLayout) findViewById(R.id.include_layout);
        hintView = new TextView(this);
        Intent intent = getIntent();

        // A non-null txtPath opens one file or archive directly. Otherwise browsing starts at the
        // SDCard extra.
        bookPath = intent.getStringExtra("txtPath");
        sdCardPath = intent.getStringExtra("SDCard");
        renameMode = intent.getBooleanExtra("rename", false);

        pathList = new ArrayList<String>();
        nameList = new ArrayList<String>();

        /**
         * 传入了书籍路径时，直接显示该文件或压缩包内容
         */
        if (bookPath != null) {

            // With bookPath set, populateList adds no back row, so only the archive's top-level
            // entries are listed.
            if (bookPath.endsWith(".rar") || bookPath.endsWith(".zip")) {
                archivePath = bookPath;
                if (bookPath.endsWith(".rar")) {
                    readRarEntries(bookPath);
                } else {
                    readZipEntries(bookPath);
                }
                refreshAdapter(listView);
            }

            else {
                showSingleFile(bookPath);
            }
        } else {
            // openDirectory pushes the parent unless the path is a storage root, so back from the
            // start folder finishes the screen.
            openDirectory(sdCardPath);
            refreshAdapter(listView);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StorageUtils.isExternalMounted()) {

                    if (pathList == null) {
                        return;
                    }
                    // position indexes pathList and nameList alike, since both lists are always
                    // filled row for row.
                    String path = pathList.get(position);

                    if (path == null) {
                        FileBrowseActivity.this.finish();
                        return;
                    }

                    File file = new File(path);
                    // The tapped name is pushed as the title before any branch runs. The
                    // archive-entry branch below pops it again.
                    setTitle(nameList.get(position));
                    titleStack.add(nameList.get(position));
                    if (path.endsWith(".zip")) {

                        /** zip压缩文件，直接读取zip entry内容生成虚拟目录，不需要再解压 **/
                        archivePath = path;
                        doNothing();
                        // currentPath is the folder holding the archive, so goBack returns there
                        // and lists it as a real directory again.
                        pathStack.add(currentPath);
                        readZipEntries(path);
                        refreshAdapter(listView);
                        return;

                    } else if (path.endsWith(".rar")) {
                        /** RAR 文件，打开虚拟目录视图 **/
                        archivePath = path;
                        Log.d("browse", archivePath);
                        pathStack.add(currentPath);
                        doNothing();
                        readRarEntries(path);
                        refreshAdapter(listView);
                        return;

                    } else if ("/mnt/sdcard/示例应用/".equals(path)) {
                        /** 程序目录，重新列出当前目录 **/
                        openDirectory(currentPath);
                        refreshAdapter(listView);
                        return;

                    } else if (path.contains(StoragePaths.BOOK_DIR) && !TextUtils.isEmpty(archivePath)) {
                        // Entries inside an archive keep the archive's title on top of the stack.
                        titleStack.remove(titleStack.size() - 1);

                        // Supported book entries are extracted in the background. ExtractTask
                        // dismisses the dialog and opens the book when it finishes.
                        if (path.endsWith(".umd") || path.endsWith(".txt") || path.endsWith(".mobi") || path.endsWith(".epub")
                                || path.endsWith(".azw") || path.endsWith(".azw3") || path.endsWith(".azw4") || path.endsWith(".doc")
                                || path.endsWith(".docx") || path.endsWith(".pdf")) {
                            showProgress();
                            new ExtractTask().execute(path);

                        }

                        else {
                            /** 不支持其他类型文件，无扩展名的条目按目录显示 **/
                            if (path.substring(path.length() - 4, path.length() - 3).equals(".")) {
                                // Reached when the fourth character from the end is a dot, as in
                                // ".../cover.jpg" with a three-letter extension. The message is
                                // spoken and the list is left as it is.
                                ControlKeyBroadcaster.speak(getBaseContext(), "不支持此文件类型", 0);
                            } else {
                                // Folder rows such as "BOOK_DIR/novels/" list the entries that sit
                                // directly inside them. pathStack is not pushed here, so back
                                // leaves the whole archive at once.
                                if (FileBrowseActivity.this.archiveEntries != null) {
                                    populateList(false, path);

                                } else
                                    openDirectory(path);

                                refreshAdapter(listView);

                            }
                        }
                        return;
                    } else if (file.isDirectory()) {
                        openDirectory(path);
                        refreshAdapter(listView);
                    }

                    // Plain files reach this check too. epub, mobi and azw-style names go to
                    // EpubConverterActivity and this screen stays open; other names go to
                    // LocalBookReadActivity and this screen finishes.
                    if (file.isFile()) {
                        doNothing();
                        String name = nameList.get(position);
                        if (name.endsWith("epub") || name.endsWith("mobi") || name.endsWith("azw") || name.endsWith("azw3") || name.endsWith("azw4")) {
                            Intent intent = new Intent(getActivity(), EpubConverterActivity.class);
                            intent.putExtra("path", path);
                            startActivity(intent);
                        } else {
                            new HashMap<String, String>().put("name", name);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("txtPath", path);
                            bundle.putString("txtNames", name);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), LocalBookReadActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // Any tap while external storage is not mounted shows only this toast.
                    Toast.makeText(getBaseContext(), "内存卡被拔出或加载错误,请检查...", Toast.LENGTH_SHORT).show();
                }
            }

            private void doNothing() {

            }
        });

    }

    /**
     * Rebuilds both lists from archiveEntries, which the caller must already have filled. A back
     * row is added only when browsing (bookPath null). When preloading it points at currentPath;
     * otherwise it points at the parent of path plus a separator, e.g. "BOOK_DIR/novels/" gives
     * "BOOK_DIR/".
     */
    private void populateList(boolean preload, String path) {
        pathList = new ArrayList<String>();
        nameList = new ArrayList<String>();

        if (bookPath == null) {
            if (preload) {
                nameList.add(backLabel);
                pathList.add(currentPath);

            } else {
                nameList.add(backLabel);
                File f = new File(path);
                pathList.add(f.getParent() + File.separator);
            }
        }
        for (String name : archiveEntries) {
            // Each entry name is resolved under BOOK_DIR so its parent folder can be compared with
            // the folder being shown.
            File archive = new File(StoragePaths.BOOK_DIR + File.separator + name);
            if (preload) {
                // At the archive root, "a.txt" and the folder entry "novels/" both have BOOK_DIR
                // as their parent and are kept, while "novels/a.txt" is dropped.
                if (StoragePaths.BOOK_DIR.equals(archive.getParent())) {
                    nameList.add(name);
                    pathList.add(StoragePaths.BOOK_DIR + File.separator + name);
                }
            } else {
                // path ends with a separator, so "BOOK_DIR/novels/" matches "novels/a.txt", whose
                // parent is "BOOK_DIR/novels".
                if (path.equals(archive.getParent() + File.separator)) {
                    nameList.add(name);
                    pathList.add(StoragePaths.BOOK_DIR + File.separator + name);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the dialog from being left attached to a window that is being
        // destroyed.
        dismissProgress();
        super.onDestroy();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while browsing. A screen opened with a book path uses the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && bookPath == null) { // 按返回键
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void goBack() {

        // An empty pathStack means the user is at a root, so back leaves the screen.
        if (pathStack.size() == 0) {
            this.finish();
        } else {
            titleStack.remove(titleStack.size() - 1);
            setTitle(titleStack.get(titleStack.size() - 1));
            // false stops the listing from pushing again. The saved path is popped only after it
            // has been read. Listing it also clears archivePath, which leaves any archive view.
            listDirectory(pathStack.get(pathStack.size() - 1), false);
            pathStack.remove(pathStack.size() - 1);

            refreshAdapter(listView);

        }
    }

    /**
     * Returns true when the string has at least one character in the CJK ideograph range U+4E00 to
     * U+9FA5. A null string gives false. The rar readers use it to choose between the wide and the
     * plain header name.
     */
    private boolean containsChinese(String str) {
        boolean flag = false;

        if (str == null) {
            return flag;
        }

        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 列出目录内容，addToStack 为 true 时记录上级目录
     */
    private void listDirectory(String path, boolean addToStack) {
        // archivePath is cleared so that later taps on rows under BOOK_DIR are treated as real
        // files, not archive entries.
        currentPath = path;
        archivePath = "";
        // The lists are cleared in place, so an adapter already holding nameList also loses its
        // rows, even when this method returns early.
        if (pathList != null && nameList != null) {
            pathList.clear();
            nameList.clear();
        }
        if (path == null) {
            ToastUtils.showLongToast(getApplicationContext(), "没有可打开的文件");
            return;
        }
        File directory = new File(path);
        // listFiles returns null for a path that is not a readable directory. sortDirsFirst passes
        // null through, and any exception from StorageUtils ends in the toast below.
        File[] files = directory.listFiles();
        files = sortDirsFirst(files);

        List<File> fileList;
        try {
            List<File> visibleFiles = StorageUtils.listVisibleFiles(files);
            fileList = StorageUtils.sortFiles(visibleFiles);

            if (fileList == null) {
                ToastUtils.showLongToast(getApplicationContext(), "没有可打开的文件");
                return;
            }
        } catch (Exception e) {
            ToastUtils.showLongToast(getApplicationContext(), "没有可打开的文件");
            return;
        }

        // 存在多个存储卡时，存储根目录不入栈
        storagePaths = new ArrayList<String>();
        // With several storage volumes every volume root is kept off the stack. With one volume
        // only sdCardPath is. The parent is pushed, so back lists the folder above.
        storagePaths = StorageUtils.getStoragePaths(this);
        boolean notStorageRoot = true;
        if (storagePaths.size() > 1) {
            for (int i = 0; i < storagePaths.size(); i++) {
                if (path.equals(storagePaths.get(i))) {
                    notStorageRoot = false;
                }
            }
            if (notStorageRoot && addToStack) {
                pathStack.add(directory.getParent());
            }
        } else {
            if (!path.equals(sdCardPath)) {
                if (addToStack) {
                    pathStack.add(directory.getParent());
                }
            }
        }

        if (files != null) {
            int count = fileList.size();
            for (int i = 0; i < count; i++) {
                File file = fileList.get(i);
                try {
                    file.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Hidden entries, those whose first character is a dot, and ".android_secure" are
                // skipped.
                if (!".android_secure".equals(file.getName()) && !".".equals(file.getName().subSequence(0, 1))) {
                    // Suffixes are matched without a dot, so a name such as "notetxt" is listed
                    // too. Directories are always listed, in the order StorageUtils.sortFiles
                    // gives.
                    if (file.isFile() && (file.getName().endsWith("txt") || file.getName().endsWith("umd") || file.getName().endsWith("mobi")
                            || file.getName().endsWith("azw") || file.getName().endsWith("azw3") || file.getName().endsWith("azw4") || file.getName().endsWith("epub") || file.getName().endsWith("doc") || file.getName().endsWith("docx") || file.getName().endsWith("pdf") || file.getName().endsWith("zip") || file.getName().endsWith("rar"))) {
                        nameList.add(file.getName());
                        pathList.add(file.getPath());

                    }
                    if (file.isDirectory()) {
                        nameList.add(file.getName());
                        pathList.add(file.getPath());
                    }
                }
            }
        }
        // An empty result leaves the list blank, and the user only sees the toast.
        if (nameList.isEmpty()) {
            ToastUtils.showLongToast(getApplicationContext(), "没有可打开的文件");
            return;
        }
    }

    private void openDirectory(final String path) {
        // Used for forward navigation. goBack calls listDirectory with false so it does not push
        // again.
        listDirectory(path, true);
    }

    private void showSingleFile(String bookPath) {
        // Builds a single row whose label is the text after the last '/', e.g.
        // "/sdcard/books/a.txt" gives "a.txt".
        nameList = new ArrayList<String>();
        pathList = new ArrayList<String>();
        pathList.add(bookPath);
        nameList.add(bookPath.substring(bookPath.lastIndexOf("/") + 1));
        refreshAdapter(listView);
    }

    /**
     * 阅读RAR文件
     * 
     * @param rarPath
     */
    private void readRarEntries(String rarPath) {
        // Reads every header's name, directories included, and then shows the archive's top level.
        archiveEntries = new ArrayList<String>();

        Archive archive = null;
        try {
            archive = new Archive(new File(rarPath));
            FileHeader header = archive.nextFileHeader();
            while (header != null) {
                // The wide name is used when it contains Chinese; otherwise the plain name is
                // used.
                String headerName = header.getFileNameW().trim();
                if (!containsChinese(headerName)) {
                    headerName = header.getFileNameString().trim();
                }
                archiveEntries.add(headerName);

                header = archive.nextFileHeader();
            }
            // populateList runs only if every header was read. After an exception the lists keep
            // whatever they held before.
            populateList(true, null);

            archive.close();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 阅读zip压缩文件
     * 
     * @param zipPath
     */
    @SuppressWarnings("unchecked")
    private void readZipEntries(String zipPath) {
        archiveEntries = new ArrayList<String>();
        try {
            // Entry names are decoded as GBK through Ant's ZipFile, which only reads the directory
            // here and does not extract anything.
            org.apache.tools.zip.ZipFile zip = new ZipFile(zipPath, "GBK");
            Enumeration entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                archiveEntries.add(entry.getName());
            }
            zip.close();
            populateList(true, null);

        } catch (IOException e) {
            e.printStackTrace();
            // Even on an IOException, the entries read so far are listed.
            populateList(true, null);
        }

    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter(ListView listView) {
        // populateList and showSingleFile replace nameList with a new object, so a new adapter is
        // built to show the current list.
        listView.setAdapter(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
        listView.setAdapter(adapter);
    }

    private class ExtractTask extends AsyncTask<String, Void, Boolean> {

        private String filePath;

        @Override
        protected Boolean doInBackground(String... params) {

            // filePath is the virtual entry path. The archive type comes from archivePath, which
            // is read when the task runs.
            filePath = params[0];
            if (FileBrowseActivity.this.archivePath == null)
                return true;

            if (FileBrowseActivity.this.archivePath.endsWith("rar")) {
                return extractRar(filePath);
            } else if (FileBrowseActivity.this.archivePath.endsWith("zip")) {
                return extractZip(filePath);
            }
            // An archivePath with neither suffix counts as a failure. onPostExecute then only
            // dismisses the dialog.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                String fileName = "";

                if (FileBrowseActivity.this.archivePath != null) {
                    // For rar entries whose names still use backslashes, the leaf name is taken
                    // after the last '\'. Otherwise it is taken after the last '/'. Either way the
                    // book is opened from BOOK_DIR/leaf, which is where both extractors write.
                    if (FileBrowseActivity.this.archivePath.endsWith(".rar") && filePath.contains("\\")) {
                        fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);
                    } else {

                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    }
                }
                filePath = StoragePaths.BOOK_DIR + File.separator + fileName;
                // Converter formats leave this screen open. Other formats open the reader and
                // finish this screen.
                if (fileName.endsWith("epub") || fileName.endsWith("mobi") || fileName.endsWith("azw") || fileName.endsWith("azw3") || fileName.endsWith("azw4")) {
                    Intent intent = new Intent(getActivity(), EpubConverterActivity.class);
                    intent.putExtra("path", filePath);
                    startActivity(intent);
                    dismissProgress();
                    return;
                } else {
                    new HashMap<String, String>().put("name", fileName);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("txtPath", filePath);
                    bundle.putString("txtNames", fileName);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), LocalBookReadActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            dismissProgress();
        }

    }

    private void showProgress() {
        // Each call creates a new dialog and replaces the field, so dismissProgress only reaches
        // the newest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载文件");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

    }

    /**
     * 文件夹排在前，文件排在后
     */
    private File[] sortDirsFirst(File[] files) {
        if (files == null) {
            return null;
        }

        // Folders come first and then files, each group in listFiles order. Entries that are
        // neither leave trailing null slots in the array.
        File[] sortedFiles = new File[files.length];
        int next = 0;

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                sortedFiles[next++] = files[i];
            }
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                sortedFiles[next++] = files[i];

            }
        }
        return sortedFiles;
    }

    @Override
    public void onMenuItemSelected(int resId) {

    }

    /**
     * 解压rar文件
     * 
     * @param filePath
     *            解压文件name
     */
    private boolean extractRar(String filePath) {

        // Walks every header and writes each non-directory entry whose name contains the leaf of
        // filePath. Matching is by substring, so more than one entry can be written. It returns
        // true even when nothing matched.
        FileOutputStream os = null;
        Archive archive = null;
        try {

            archive = new Archive(new File(archivePath));
            String savePath;
            String dirPath;
            // ------------------>for loop to extract correct file
            FileHeader fileHeader = archive.nextFileHeader();
            while (fileHeader != null) {
                if (!fileHeader.isDirectory()) {

                    String headerName = fileHeader.getFileNameW().trim();
                    if (!containsChinese(headerName)) {
                        headerName = fileHeader.getFileNameString().trim();
                    }
                    if (headerName.contains(filePath.substring(filePath.lastIndexOf("/") + 1))) {
                        if (File.separator.equals("/")) {
                            // 文件路径分隔符替换
                            headerName = headerName.replaceAll("\\\\", "/");
                            dirPath = headerName.substring(headerName.lastIndexOf("/") + 1);
                            savePath = StoragePaths.BOOK_DIR + File.separator + dirPath;
                            dirPath = savePath.substring(0, savePath.lastIndexOf("/"));
                        } else {
                            dirPath = "";
                            savePath = "";
                        }
                        File file = new File(dirPath);
                        // mkdirs creates BOOK_DIR if it does not exist yet.
                        if (!file.exists()) {
                            // 建立多层目录
                            file.mkdirs();
                        }
                        // An existing file with the same leaf name in BOOK_DIR is overwritten.
                        os = new FileOutputStream(new File(savePath));
                        archive.extractFile(fileHeader, os);
                        os.close();
                        // 已关闭，出错时无需再关闭
                        os = null;
                    }
                }

                fileHeader = archive.nextFileHeader();
            }
            archive.close();
            // 已关闭，成功时不再重复关闭
            archive = null;

            return true;
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Only streams still open after an exception are closed here. The success path sets
            // both references to null after closing them.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 读取zip文件
     * 
     */
    @SuppressWarnings("unchecked")
    public boolean extractZip(String fileName) {
        // Opens archivePath with GBK names into the zipFile field. Every entry whose name contains
        // the leaf of fileName is copied flat into BOOK_DIR. The method returns true when the scan
        // ends and false after an IOException, closing the archive in both cases.
        try {
            zipFile = new ZipFile(archivePath, "GBK");
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String entryLeafName = zipEntry.getName().substring(zipEntry.getName().lastIndexOf("/") + 1);
                // "novels/a.txt" is written to BOOK_DIR/a.txt, which is the same flat layout
                // ExtractTask expects.
                File zipExtractFile = new File(StoragePaths.BOOK_DIR + File.separator + entryLeafName);
                String filePath = zipEntry.getName();
                // After the first pass fileName is already a leaf, so taking the leaf again leaves
                // it unchanged.
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (zipEntry.getName().contains(fileName.substring(fileName.lastIndexOf("/") + 1))) {
                    File dir = new File(zipExtractFile.getParent());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Both streams close after each entry. The data is copied in 2048-byte chunks
                    // until read returns zero or less.
                    try (InputStream zipReadStream = zipFile.getInputStream(zipEntry);
                         FileOutputStream fileOutputStream = new FileOutputStream(zipExtractFile)) {
                        byte[] buffer = new byte[2048];
                        int count = 0;
                        while ((count = zipReadStream.read(buffer)) > 0)
                            fileOutputStream.write(buffer, 0, count);
                    }

                }

            }
            zipFile.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return false;
        }
    }

}
