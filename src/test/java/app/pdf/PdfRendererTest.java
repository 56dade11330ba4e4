/*
 * Builds a two-page PDF with PDFBox and renders it through PdfRenderer. Each page is drawn at its
 * size in points scaled to 160 dpi, and the scale is halved when the result exceeds 1920 pixels
 * both ways.
 */
package app.pdf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Cookie;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfRendererTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagesRenderAtTwiceTheirSizeAndLargePagesAtHalfThat() throws Exception {
        File pdf = folder.newFile("book.pdf");
        try (PDDocument document = new PDDocument()) {
            // The first page is small and the second large, so one file covers both scaling cases.
            document.addPage(new PDPage(new PDRectangle(300, 400)));
            document.addPage(new PDPage(new PDRectangle(1000, 1200)));
            document.save(pdf);
        }
        PdfRenderer renderer = new PdfRenderer(pdf.getPath());
        assertEquals(2, renderer.getPageCount());

        // 300 x 400 points at 160/72 give about 666.7 x 888.9 pixels, rendered as 667 x 889, well
        // under 1920.
        Bitmap small = renderer.renderPage(null, 0, 0, 0, 0, 0, 0, 0, new Cookie());
        assertEquals(667, small.getWidth());
        assertEquals(889, small.getHeight());

        // 2223 x 2667 (at 160 dpi) is larger than 1920 both ways, so it is halved
        Bitmap large = renderer.renderPage(null, 1, 0, 0, 0, 0, 0, 0, new Cookie());
        // At half the scale, 1000 * 80 / 72 ≈ 1111.1 and 1200 * 80 / 72 ≈ 1333.3, so the bitmap is
        // 1111 x 1333.
        assertEquals(1111, large.getWidth());
        assertEquals(1333, large.getHeight());
        renderer.close();
    }
}
