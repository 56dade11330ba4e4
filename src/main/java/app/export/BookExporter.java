/*
 * Exports a book to a text file during construction, using any Context. The fixed output directory
 * is created if needed, and the text BookTextReader returns for the tree Uri and id is written to
 * titleStr plus .txt.
 */
package app.export;

import android.content.Context;
import android.net.Uri;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BookExporter {
    public BookExporter(Context context, Uri treeUri, String id, String titleStr) {
        StorageUtils.getOrCreateDir("快乐保益/已转换的书籍");
        File outFile = StorageUtils.resolveStoragePath("快乐保益/已转换的书籍" + File.separator + titleStr + ".txt");
        try (FileWriter fileWriter = new FileWriter(outFile)) {
            fileWriter.write(extractContent(context, treeUri, id));
            fileWriter.flush();
        } catch (IOException e) {
            // IO errors are printed and swallowed, so the constructor returns normally even when
            // nothing was written.
            e.printStackTrace();
        }
    }

    public String extractContent(Context context, Uri treeUri, String id) {
        BookTextReader bookReader=new BookTextReader(context, treeUri, id);
        return bookReader.readText();
    }
}
