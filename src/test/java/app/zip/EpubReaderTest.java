/*
 * Reads EPUB archives from memory with EpubReader and checks the parsed book. The EPUB 2 fixture
 * must yield its spine order, item types, titles and a nested NCX table of contents. An EPUB 3
 * package must take its table of contents from the nav document. A zip with no container.xml must
 * be refused with an IOException.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import epub.EpubBook;
import epub.ItemType;
import epub.NavPoint;
import localbooks.BookFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubReaderTest {

    @Test
    public void ncxBookGivesSpineAndNestedTableOfContents() throws Exception {
        EpubBook book = new EpubReader().readEpub(new ByteArrayInputStream(BookFiles.epub2()));
        assertEquals(2, book.getSpine().getSpineItems().size());
        assertEquals("OEBPS/text/c2.xhtml", book.getSpine().getSpineItems().get(1).getResource().getHref());
        assertEquals(ItemType.XHTML, book.getSpine().getSpineItems().get(0).getResource().getItemType());
        assertEquals("一", book.getSpine().getSpineItems().get(0).getResource().getTitle());
        List<NavPoint> toc = book.getTableOfContents().getNavPoints();
        assertEquals(2, toc.size());
        // The second top-level point has children; its second child links to a fragment in the
        // second spine file, and assertSame requires the point to hold the very resource object
        // found in the spine.
        NavPoint second = toc.get(1).getChildren().get(1);
        assertEquals("第二节", second.getTitle());
        assertEquals("s2", second.getFragmentId());
        assertSame(book.getSpine().getSpineItems().get(1).getResource(), second.getResource());
    }

    @Test
    public void navDocumentServesEpub3AndAPlainZipIsRefused() throws Exception {
        // The manifest href is percent-encoded while the zip entry name holds a real space, so
        // hrefs must be decoded to find "a b.xhtml"; the nav title uses &nbsp;, an HTML entity
        // that plain XML does not define, which must still be resolved.
        byte[] epub3 = BookFiles.zip("META-INF/container.xml",
                "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>",
                "book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                        + "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"a\" href=\"a%20b.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine><itemref idref=\"a\"/></spine></package>",
                "nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol><li><a href=\"a%20b.xhtml#x\">甲&nbsp;章</a></li></ol></nav></body></html>",
                "a b.xhtml", "<html><body><p id=\"x\">正文</p></body></html>");
        EpubBook book = new EpubReader().readEpub(new ByteArrayInputStream(epub3));
        NavPoint point = book.getTableOfContents().getNavPoints().get(0);
        assertEquals("甲 章", point.getTitle());
        assertEquals("a b.xhtml", point.getResource().getHref());
        assertEquals("x", point.getFragmentId());

        // Refusal is checked through the exception message naming container.xml; the
        // AssertionError is reached only if the read succeeds.
        try {
            new EpubReader().readEpub(new ByteArrayInputStream(BookFiles.zip("a.txt", "x")));
            throw new AssertionError("a zip without container.xml was read");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("container.xml"));
        }
    }
}
