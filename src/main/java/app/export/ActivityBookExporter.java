/*
 * Exports a book to a text file during construction. It makes sure the fixed output directory
 * exists, then writes the text that BookTextReader returns for the tree Uri and id to a file named
 * titleStr plus .txt.
 */
package app.export;

import android.net.Uri;

import app.storage.StorageUtils;
import com.wellelor.happyboy.activities.BaseActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// 书籍导出（可指定Activity）
public class ActivityBookExporter {
    public ActivityBookExporter(BaseActivity activity, Uri treeUri, String id, String titleStr) {
        StorageUtils.getOrCreateDir("快乐保益/已转换的书籍");
        File outFile = StorageUtils.resolveStoragePath("快乐保益/已转换的书籍" + File.separator + titleStr + ".txt");
        try (FileWriter fileWriter = new FileWriter(outFile)) {
            fileWriter.write(extractContent(activity, treeUri, id));
            fileWriter.flush();
        } catch (IOException e) {
            // An IOException is only printed, so the caller gets no failure signal, and a file
            // with the same name is overwritten.
            e.printStackTrace();
        }
    }

    public String extractContent(BaseActivity activity, Uri treeUri, String id) {
        BookTextReader bookReader=new BookTextReader(activity, treeUri, id);
        return bookReader.readText();
    }
}
