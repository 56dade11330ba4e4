/*
 * Lets the user browse device storage and pick one file whose name matches the media type in the
 * "type" extra, then returns that file's name and path to the caller. chooseStorage sets rootPath.
 * With one storage path it does so directly; with more, the user picks one from a dialog.
 * setupList then loads the root into the parallel fileNames/filePaths lists that back the ListView
 * adapter. Tapping a directory descends through enterPath, which may push the directory to return
 * to on pathStack, while the click handler pushes the shown title on titleStack. goBack pops both
 * to go up one level, and once pathStack is empty the back key finishes the activity.
 */
package com.wellelor.happyboy.activities.bbs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;

import app.dialog.ListDialog;
import app.media.MediaTypeChecker;
import app.storage.StorageUtils;
import app.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachSelectActivity extends BaseActivity {
    private ProgressDialog progressDialog;



    private String rootPath;
    private ListView listView;
    private String fileType;

    /**
     * Parallel lists: index i of fileNames is the label shown in the list, and index i of
     * filePaths is that entry's full path. Both stay null until setupList creates them, which the
     * item click handler checks for.
     */
    private ArrayList<String> filePaths = null;
    private ArrayList<String> fileNames = null;

    ArrayAdapter<String> adapter;


    /**
     * pathStack holds the directories to reload on back, and titleStack holds the title shown at
     * each level. setupList pushes the root title first, so titleStack normally has one more entry
     * than the levels goBack can undo.
     */
    ArrayList<String> pathStack = new ArrayList<String>();
    ArrayList<String> titleStack = new ArrayList<String>();
    private String currentPath;
    ArrayList<String> storageList ;

    private void chooseStorage() {
        final ArrayList<String> paths = StorageUtils.getStoragePaths(this);
        ArrayList<String> names = toDisplayNames(paths);
        //只有一个存储卡就不显示弹框了
        if (paths.size() == 1) {
            rootPath = paths.get(0);
            setupList();
        } else {
            // The dialog labels are generated as 卡1, 卡2 and so on from the count of names. Tapping
            // label i selects paths.get(i), so labels and paths share indices; with two storage
            // paths the dialog shows 卡1 and 卡2.
            ArrayList<String> diskNames = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                diskNames.add("卡" + (i + 1));
            }
            ListDialog selectStorDialog = new ListDialog(getActivity(), diskNames);
            selectStorDialog.setTitle("请选择存储卡");
            selectStorDialog.show();
            selectStorDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    rootPath = paths.get(position);
                    setupList();
                }
            });
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Rebuilds both lists in place for the directory at path; clearing rather than replacing them
     * keeps the same list object the adapter already wraps. When pathAdd is true it also records
     * on pathStack where goBack should return. goBack passes false so that going up does not push
     * again.
     */
    private void loadFiles(String path, boolean pathAdd) {
        currentPath = path;
        if (filePaths != null && fileNames != null) {
            filePaths.clear();
            fileNames.clear();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // listFiles returns null for an unreadable path or a non-directory. sortDirectoriesFirst
        // passes that null through, and a null or failing result from the StorageUtils calls ends
        // the load with the lists left empty.
        File[] tmp = file.listFiles();
        tmp = sortDirectoriesFirst(tmp);
        List<File> fileList = null;
        try {
            fileList = StorageUtils.sortFiles(StorageUtils.listVisibleFiles(tmp));
            if (fileList == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        storageList = new ArrayList<String>();
        storageList = StorageUtils.getStoragePaths(this);
        // With several storage roots, a path that is itself one of the roots pushes nothing, so
        // backing out of a root's top level finishes the activity. Any other path pushes its
        // parent.
        if (storageList.size() > 1) {
            boolean isTrue = true;
            for (int j = 0; j < storageList.size(); j++) {
                if (path.equals(storageList.get(j))) {
                    isTrue = false;
                }
            }
            if (isTrue && pathAdd) {
                pathStack.add(file.getParent());
            }
        } else {
            // With a single root, the first descent from the root records rootPath itself; this is
            // the case where the stack is empty and the bottom title is the root title. Deeper
            // levels record the parent of the new path, so entering rootPath/a/b from rootPath/a
            // pushes rootPath/a.
            if (!path.equals(rootPath) && pathAdd) {
                if (pathStack.size() == 0 && titleStack.get(0).equals(getString(R.string.pronunciation_dismiss))) {
                    pathStack.add(rootPath);
                } else {
                    pathStack.add(file.getParent());
                }
            }
        }
        if (tmp != null) {
            int len = fileList.size();
            for (int i = 0; i < len; i++) {
                File item = fileList.get(i);
                try {
                    item.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Hidden entries are skipped: .android_secure by name, and any name starting with
                // a dot.
                if (".android_secure".equals(item.getName())) {
                    continue;
                }
                if (".".equals(item.getName().subSequence(0, 1))) {
                    continue;
                }
                // Regular files are listed only when their name matches fileType. Directories are
                // always listed so the user can keep navigating.
                if (item.isFile()) {
                    if (MediaTypeChecker.matchesMediaType(fileType, item.getName())) {
                        fileNames.add(item.getName());
                        filePaths.add(item.getPath());
                    }
                }
                if (item.isDirectory()) {
                    fileNames.add(item.getName());
                    filePaths.add(item.getPath());
                }
            }


        }
        if (fileNames.size() == 0) {
            ToastUtil.showMessage(getApplicationContext(), "没有可以选择的文件");
        }
    }
    /**
     * Takes the last path segment of each storage path; chooseStorage uses only the count of this
     * list.
     */
    private ArrayList<String> toDisplayNames(ArrayList<String> storagePaths) {
        ArrayList<String> names = new ArrayList<>();
        for (String item : storagePaths) {
            String name = item.substring(item.lastIndexOf("/") + 1);
            names.add(name);
        }
        return names;
    }

    /**
     * Must run after rootPath is set. The lists are created before enterPath because loadFiles
     * adds to them without creating them. The adapter is bound after loading so it wraps the
     * filled fileNames list.
     */
    private void setupList() {
        titleStack.add(getString(R.string.pronunciation_dismiss));
        fileType = getIntent().getStringExtra("type");
        filePaths = new ArrayList<String>();
        fileNames = new ArrayList<String>();
        enterPath(rootPath);

        bindAdapter(listView);
    }
    private void enterPath(String path) {
        loadFiles(path, true);
    }

    /**
     * Detaching the old adapter and creating a new one over fileNames makes the ListView show the
     * reloaded contents.
     */
    private void bindAdapter(ListView listView) {
        listView.setAdapter(null);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, fileNames);
        listView.setAdapter(adapter);
    }

    /**
     * Returns an array of the same length with directories first, then regular files, each group
     * keeping the listing order; a null input gives null.
     */
    private File[] sortDirectoriesFirst(File[] files) {
        if (files == null) {
            return null;
        }
        File[] result = new File[files.length];
        int resultPosition = 0;
        for (int i = 0; i < files.length; i++) {
            File child = files[i];

            if (child.isDirectory()) {
                result[resultPosition] = child;
                resultPosition++;
            }
        }
        for (int i = 0; i < files.length; i++) {
            File child = files[i];
            if (child.isFile()) {
                result[resultPosition] = child;
                resultPosition++;
            }
        }
        return result;
    }

    /**
     * Goes up one level. The top title is dropped and the new top is shown. Then the top of
     * pathStack is loaded with pathAdd false so nothing is pushed back, and only after that is it
     * removed. With an empty pathStack the activity finishes without setting a result.
     */
    public void goBack() {
        if (pathStack.size() == 0) {
            finish();
        } else {
            titleStack.remove(titleStack.size() - 1);
            setTitle(titleStack.get(titleStack.size() - 1));
            loadFiles(pathStack.get(pathStack.size() - 1), false);
            pathStack.remove(pathStack.size() - 1);
            bindAdapter(listView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBackButton();
        setTitle(getString(R.string.pronunciation_dismiss));
        setContentView(R.layout.common_listview);

        // listView is looked up before chooseStorage because setupList binds the adapter to it,
        // right away when there is only one storage path.
        listView = (ListView) findViewById(R.id.common_list_view);

        chooseStorage();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StorageUtils.isExternalMounted()) {
                    // filePaths is null until a storage root has been chosen.
                    if (filePaths == null) {
                        return;
                    }
                    String filePath = filePaths.get(position);
                    if (filePath == null) {
                        finish();
                        return;
                    }
                    File file = new File(filePath);
                    // The tapped name is pushed as the title for both directories and files; for a
                    // file the activity finishes right after.
                    setTitle(fileNames.get(position));
                    titleStack.add(fileNames.get(position));
                    if (file.isDirectory()) {
                        enterPath(filePath);
                        bindAdapter(listView);
                    }
                    if (file.isFile()) {
                        // The picked file goes back with result code 1 and the "name" and "path"
                        // extras, which BbsFileEditActivity reads.
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("name",fileNames.get(position));
                        intent.putExtra("path", filePath);
                        setResult(1, intent);
                        finish();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "内存卡被拔出或加载错误,请检查…", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks up one directory instead of closing, until goBack finds no level
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
