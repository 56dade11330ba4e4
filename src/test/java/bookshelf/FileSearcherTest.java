/*
 * Builds a small tree on external storage and checks that constructing FileSearcher scans it. The
 * folders that hold books are written into the "data" preferences as a count plus indexed name,
 * path and file-count entries.
 */
package bookshelf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localbooks.BookFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSearcherTest {

    @Test
    public void foldersHoldingBooksAreListedByNameWithTheirCounts() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        BookFiles.text(new File(root, "小说/a.txt"), "甲", "UTF-8");
        BookFiles.text(new File(root, "小说/b.epub"), "乙", "UTF-8");
        // Image files do not count, so this folder reports 2. Folders holding only audio, and the
        // hidden folder even though it holds a .txt file, are not listed at all.
        BookFiles.text(new File(root, "小说/c.jpg"), "丙", "UTF-8");
        BookFiles.text(new File(root, "Docs/d.docx"), "丁", "UTF-8");
        BookFiles.text(new File(root, ".hidden/e.txt"), "戊", "UTF-8");
        BookFiles.text(new File(root, "Music/f.mp3"), "己", "UTF-8");

        // The scan runs within the constructor and is complete when it returns, since the
        // preferences are read right after.
        new FileSearcher(RuntimeEnvironment.getApplication());

        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        assertEquals(2, data.getInt("folders_path_num", 0));
        // Names that start with a Latin letter sort after the others.
        assertEquals("小说", data.getString("folders_name0", null));
        assertEquals(new File(root, "小说").getPath(), data.getString("folders_path0", null));
        assertEquals("共2个文件", data.getString("folders_files_num0", null));
        assertEquals("Docs", data.getString("folders_name1", null));
        assertEquals("共1个文件", data.getString("folders_files_num1", null));
    }
}
