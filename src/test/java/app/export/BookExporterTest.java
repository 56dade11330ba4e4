package app.export;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.storage.StoragePaths;
import localbooks.BookFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookExporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void docIsExportedAsTextIntoTheConvertedBooksFolder() throws Exception {
        File doc = BookFiles.write(tmp.newFile("a.doc"), BookFiles.doc("第一段\r第二段\u0013 HYPERLINK x \u0014链接\u0015。\r"));
        new BookExporter(RuntimeEnvironment.getApplication(), null, doc.getPath(), "a");
        File out = new File(StoragePaths.BOOK_DIR, "a.txt");
        assertEquals(Environment.getExternalStorageDirectory(), out.getParentFile().getParentFile().getParentFile());
        assertEquals("第一段\n第二段链接。\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void docxTextAndAnUnreadableFile() throws Exception {
        File docx = BookFiles.write(tmp.newFile("b.docx"), BookFiles.zip("word/document.xml",
                "<w:document><w:body><w:p><w:r><w:t>甲</w:t></w:r><w:r><w:t xml:space=\"preserve\"> &amp;乙</w:t></w:r></w:p><w:p><w:r><w:t>丙</w:t></w:r></w:p></w:body></w:document>"));
        assertEquals("甲 &乙\n丙\n", new BookTextReader(RuntimeEnvironment.getApplication(), null, docx.getPath()).readText());
        File junk = BookFiles.text(tmp.newFile("c.doc"), "not a word file", "UTF-8");
        assertEquals("", new BookTextReader(RuntimeEnvironment.getApplication(), null, junk.getPath()).readText());
    }
}
