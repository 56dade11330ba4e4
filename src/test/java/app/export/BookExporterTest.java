/*
 * Builds a minimal .docx, a zip holding only word/document.xml, and checks that BookExporter turns
 * it into plain text in StoragePaths.BOOK_DIR under the given title. A second export from a path
 * that does not exist must leave no text behind.
 */
package app.export;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.storage.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookExporterTest {

    @Test
    public void convertsAWordDocumentIntoATxtInTheConvertedBooksFolder() throws Exception {
        File docx = File.createTempFile("book", ".docx");
        // try-with-resources closes the zip, which writes its central directory before the
        // exporter reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            // Each w:p becomes one line and the w:t runs inside it are joined, so 春天 and 来了 come
            // out as 春天来了.
            zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + "<w:p><w:r><w:t>第一章</w:t></w:r></w:p><w:p><w:r><w:t>春天</w:t></w:r><w:r><w:t>来了</w:t></w:r></w:p>"
                    + "</w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        // The conversion runs inside the constructor; the object itself is not kept.
        new BookExporter(RuntimeEnvironment.getApplication(), null, docx.getPath(), "春天");
        File txt = new File(StoragePaths.BOOK_DIR, "春天.txt");
        assertEquals("第一章\n春天来了\n", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));

        new BookExporter(RuntimeEnvironment.getApplication(), null, "/no/such/book.doc", "缺失");
        // File.length is 0 both for an empty file and for one never created, so either outcome
        // passes.
        assertEquals(0, new File(StoragePaths.BOOK_DIR, "缺失.txt").length());
    }
}
