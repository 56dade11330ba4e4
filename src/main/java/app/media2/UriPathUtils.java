package app.media2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.PageParam;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.lib.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The local reader's helpers around a book's Uri, its reader context and its chapter list.
 */
public class UriPathUtils {

    /** A reader context for the book at uri (null for a path), with a page of the screen's size. */
    public static TxtReaderContext createReaderContext(Context context, Uri uri) {
        TxtReaderContext readerContext = new TxtReaderContext();
        readerContext.setContext(context);
        readerContext.setUri(uri);
        PageParam pageParam = new PageParam();
        pageParam.PageWidth = ScreenUtils.getScreenWidth(context);
        pageParam.PageHeight = ScreenUtils.getScreenHeight(context);
        readerContext.setPageParam(pageParam);
        return readerContext;
    }

    /**
     * A file path for uri: a file Uri's own path; a content Uri's file (its _data column), else a
     * copy of its content in the cache folder; null for a null or unreadable Uri.
     */
    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = display >= 0 ? cursor.getString(display) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), new File(name != null ? name : uri.getLastPathSegment()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The context's chapters, each given the page on which its first paragraph starts. */
    public static ArrayList<Chapter> getChapters(TxtReaderContext readerContext) {
        ArrayList<Chapter> chapters = readerContext.getChapters();
        setPages(readerContext, chapters);
        return chapters;
    }

    private static void setPages(TxtReaderContext readerContext, List<Chapter> chapters) {
        if (chapters == null) {
            return;
        }
        for (Chapter chapter : chapters) {
            if (chapter.StartParagraphIndex < readerContext.getParagraphData().getParagraphNum()) {
                chapter.pageIndex = readerContext.getParagraphData().getParagraph(chapter.StartParagraphIndex).pageIndex;
            }
            setPages(readerContext, chapter.Children);
        }
    }

    /** The reading view's label: what a tap does (pause while speaking, else start). */
    public static void setReadAloudDescription(boolean speaking, View view) {
        view.setContentDescription(speaking ? "暂停朗读" : "开始朗读");
    }
}
