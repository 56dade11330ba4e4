/*
 * Scans device storage for e-book files and saves the folders that hold them to the "data"
 * SharedPreferences. All the work happens in the constructor: scanFolder walks each mounted path
 * depth-first. The first matching file found in a folder adds that folder's path to folderPaths
 * and a name/count map to folderInfos, at the same index. Both lists are then sorted and written
 * out index by index. Paths and infos stay paired because each path's last segment equals the
 * stored name and both sorts order by that same key.
 */
package bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.storage.StorageUtils;

/**
 * 首先通过 storage 获取存储目录，然后递归找，遇非点开头的目录看该目录下是否有要找的东西，有则记录该目录各项信息
 */
public class FileSearcher {
    /**
     * Parent folder paths of found books, at most one per folder. scanFolder also checks this list
     * to skip folders already recorded.
     */
    public List<String> folderPaths = new ArrayList<>();
    /**
     * Kept index-aligned with folderPaths. Each map holds "name", the folder's last path segment,
     * and "num", the text from countFilesText.
     */
    public ArrayList<HashMap<String, Object>> folderInfos = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> subfolders = new ArrayList<>();
    public HashMap<String, Object> currentFolder;
    Context context;
    private ArrayList<String> mountedPaths;

    public FileSearcher(Context context) {
        this.context = context;
        mountedPaths = new ArrayList<String>();
        mountedPaths = StorageUtils.getStoragePaths(context);
        // With a single reported path, the walk starts from the primary external storage directory
        // instead of that path.
        if(mountedPaths.size() == 1) {
            scanFolder(Environment.getExternalStorageDirectory());
        }
        else {
            for (int i = 0; i < mountedPaths.size(); i++) {
                File folder = new File(mountedPaths.get(i));
                scanFolder(folder);
            }
        }
        if (folderInfos != null) {
            folderInfos = sortByName(folderInfos);
        }
        if (folderPaths != null) {
            folderPaths = sortPaths(folderPaths);
        }
        saveToPreferences();
        Log.d("FILE_SEARCH", "finish");
    }

    /**
     * Counts only the direct files of parent, not those in its subfolders, whose full path
     * contains one of the extensions anywhere. For a folder holding a.txt, b.pdf and c.jpg it
     * returns "共2个文件".
     */
    private String countFilesText(String parent) {
        int countFiles = 0;
        File[] files = new File(parent).listFiles();
        subfolders = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                if (files[i].toString().contains(".txt") || files[i].toString().contains(".umd")
                        || files[i].toString().contains(".pdf") || files[i].toString().contains(".docx")
                        || files[i].toString().contains(".epub") || files[i].toString().contains(".mobi")
                        || files[i].toString().contains(".azw") || files[i].toString().contains(".azw3")
                        || files[i].toString().contains(".azw4") || files[i].toString().contains(".doc")) {
                    countFiles++;
                }
            }
        }
        return "共" + countFiles + "个文件";
    }

    private void saveToPreferences() {
        // Saves three keys per folder index, e.g. folders_path0, folders_name0 and
        // folders_files_num0, plus the total as folders_path_num. commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < folderPaths.size(); i++) {
            editor.putString("folders_path" + i, folderPaths.get(i).toString());
            editor.putString("folders_name" + i, folderInfos.get(i).get("name").toString());
            editor.putString("folders_files_num" + i, folderInfos.get(i).get("num").toString());
        }
        editor.putInt("folders_path_num", folderPaths.size());
        editor.commit();
    }

    /**
     * Matches by name suffix without the dot, unlike the dot-prefixed substrings in
     * countFilesText. A match records the parent once. A parent whose own name starts with "." is
     * not recorded, but hidden directories are still descended into. An exception in one call is
     * caught there, so the caller's loop goes on with the next sibling.
     */
    public void scanFolder(File f) {
        try {
            if (f.isFile()) {
                if ((f.getName().endsWith("txt") || f.getName().endsWith("umd")
                        || f.getName().endsWith("azw4") || f.getName().endsWith("azw3")
                        || f.getName().endsWith("azw") || f.getName().endsWith("mobi")
                        || f.getName().endsWith("epub") || f.getName().endsWith("doc")
                        || f.getName().endsWith("docx") || f.getName().endsWith("pdf")) && (!folderPaths.contains(f.getParent()))) {
                    String parent = f.getParent();
                    // For /sdcard/Books/a.epub the parent splits to ["", "sdcard", "Books"], so
                    // the recorded name is "Books".
                    String[] splited = parent.split("/");
                    if (!splited[splited.length - 1].startsWith(".")) {
                        currentFolder = new HashMap<>();
                        currentFolder.put("name", splited[splited.length - 1]);
                        currentFolder.put("num", countFilesText(parent));
                        folderPaths.add(f.getParent());
                        folderInfos.add(currentFolder);
                    }
                }
            }
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                for (File file : children) {
                    scanFolder(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Sorts in place and returns the same list. Names starting with an ASCII letter go after all
     * others, and within each group the Chinese-locale Collator orders them, so ["Books", "小说"]
     * becomes ["小说", "Books"]. An empty name makes charAt throw, and the catch falls back to a
     * plain Collator comparison.
     */
    public static ArrayList<HashMap<String, Object>> sortByName(ArrayList<HashMap<String, Object>> folders) {
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(folders, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                HashMap<String, Object> lhsFolder = (HashMap<String, Object>) lhs;
                HashMap<String, Object> rhsFolder = (HashMap<String, Object>) rhs;
                try {
                    if (isLetter(lhsFolder.get("name").toString().charAt(0)) && !isLetter(rhsFolder.get("name").toString().charAt(0))) {
                        return 1;
                    } else if (!isLetter(lhsFolder.get("name").toString().charAt(0)) && isLetter(rhsFolder.get("name").toString().charAt(0))) {
                        return -1;
                    } else {
                        return collator.compare(lhsFolder.get("name"), rhsFolder.get("name"));
                    }
                } catch (Exception e) {
                    return collator.compare(lhsFolder.get("name"), rhsFolder.get("name"));
                }

            }
        });
        return folders;
    }

    /**
     * Only ASCII a–z and A–Z count; accented or CJK letters return false.
     */
    public static boolean isLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        return false;
    }

    /**
     * Applies the sortByName rule to each path's last segment, which keeps folderPaths in the same
     * order as folderInfos.
     */
    public static List<String> sortPaths(List<String> paths) {
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(paths, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String lhsPath = (String) lhs;
                String rhsPath = (String) rhs;
                String[] lhs_splited = lhsPath.split("/");
                String[] rhs_splited = rhsPath.split("/");
                try {
                    if (isLetter(lhs_splited[lhs_splited.length - 1].charAt(0)) && !isLetter(rhs_splited[rhs_splited.length - 1].charAt(0))) {
                        return 1;
                    } else if (!isLetter(lhs_splited[lhs_splited.length - 1].charAt(0)) && isLetter(rhs_splited[rhs_splited.length - 1].charAt(0))) {
                        return -1;
                    } else {
                        return collator.compare(lhs_splited[lhs_splited.length - 1], rhs_splited[rhs_splited.length - 1]);
                    }
                } catch (Exception e) {
                    return collator.compare(lhs_splited[lhs_splited.length - 1], rhs_splited[rhs_splited.length - 1]);
                }
            }
        });
        return paths;
    }
}
