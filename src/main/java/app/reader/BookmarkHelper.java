/*
 * Static helpers for the local-book reader. They clear saved auto-progress preferences, delete a
 * converted TXT copy and a book's database record, look up a book id, open the settings,
 * chapter-list and share screens, and confirm bookmark deletion. No state is kept between calls,
 * and each method works only on what it is passed or on the preferences file it opens.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookSettingActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalChapterActivity;
import com.wellelor.lib.utils.SDCardUtils;

import java.io.File;

import app.database.BookDatabase;
import app.database.BookInfo;
import app.database.BookMark;
import app.ui.ToastUtil;
import app.util.DialogHelper;

/** 书签辅助工具类：处理书签删除、数据清理等辅助操作 */
public class BookmarkHelper {

    /** 清除自动进度数据 */
    public static void clearAutoData(Context context, String filePath) {
        // All "auto_data" keys are cleared, but only when the stored book name contains this path.
        SharedPreferences sp = context.getSharedPreferences("auto_data", Context.MODE_PRIVATE);
        String bookName = sp.getString("bookName", null);
        if (bookName != null && bookName.contains(filePath)) {
            SharedPreferences.Editor editor = sp.edit();
            // apply writes in the background, so the cleared values are visible in memory at once
            // but reach disk later.
            editor.clear();
            editor.apply();
        }
    }

    /** 删除已转换的 TXT 文件 */
    public static void deleteConvertedBook(String filePath) {
        String bookFile = "";
        // The TXT name is cut at the first dot of the whole path, so "/books/a.epub" gives
        // "/books/a.txt", but a dot in an earlier folder name would cut there instead.
        if (filePath.contains(".")) {
            String fileName = filePath.substring(0, filePath.indexOf("."));
            bookFile = fileName + ".txt";
        }
        SDCardUtils.deleteSDFile(Environment.getExternalStorageDirectory() + "/快乐保益/已转换的书籍", bookFile);
    }

    /** 从数据库中删除该书籍记录 */
    public static void removeBook(BookDatabase bookmarkStore, String filePath) {
        // Any exception is printed and swallowed, so the caller cannot tell whether the record was
        // removed.
        try {
            bookmarkStore.deleteBookByName(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 按名称查询书籍记录并返回其 id */
    public static int getBookId(BookDatabase bookmarkStore, String pathName) {
        BookInfo book = bookmarkStore.getBook(pathName);
        return book.id;
    }

    /** 打开阅读设置页面 */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LocalBookSettingActivity.class);
        // This and openChapterList both start their screen with request code 0.
        activity.startActivityForResult(intent, 0);
    }

    /** 打开章节列表 */
    public static void openChapterList(Activity activity, String filePath, int pageIndex) {
        Intent intent = new Intent(activity, LocalChapterActivity.class);
        // The "path" and "pageIndex" keys are the ones the chapter screen has to read.
        intent.putExtra("path", filePath);
        intent.putExtra("pageIndex", pageIndex);
        activity.startActivityForResult(intent, 0);
    }

    /** 分享 TXT 文件 */
    public static void shareFile(Context context, String filePath) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.wellelor.happyboy.providers.FileProvider", new File(filePath)));
            // NEW_TASK is needed because the context may not be an Activity, and the read-URI
            // grant lets the receiving app open the content URI. Any failure, including
            // getUriForFile rejecting a file outside the provider's configured paths, ends in the
            // catch with a toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent shareIntent = Intent.createChooser(intent, "分享到");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(context, "分享失败");
        }
    }

    /** 确认删除书签对话框 */
    public static void confirmDeleteBookmark(final Context context, final BookMark mark, final BookDatabase bookmarkStore) {
        // Only the last listener deletes, and null is passed for the other button; the success
        // toast is shown without checking the outcome of the delete.
        DialogHelper.showSimpleDialog(context, "是否删除该书签", "取消", "确定", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bookmarkStore.deleteJingduBookmarkByMarkId(mark.markId);
                        ToastUtil.showMessage(context, "删除成功");
                    }
                });
    }
}
