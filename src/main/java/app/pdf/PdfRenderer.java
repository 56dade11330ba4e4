/*
 * Opens a document with MuPDF and renders one page at a time into a new bitmap. loadPage caches
 * the current Page and its DisplayList, so repeated renders of one page reuse them; switching
 * pages destroys both first. Rendering scales 72-point page units to a fixed 160 dpi and halves
 * when both sides exceed 1920 pixels. close destroys the display list, page and document.
 */
package app.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.artifex.mupdf.fitz.Cookie;
import com.artifex.mupdf.fitz.DisplayList;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.RectI;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;

public class PdfRenderer {

    private Document document;
    private DisplayList displayList;
    private Page page;
    private int dpi;
    private int currentPage;
    private int pageCount = -1;
    private float pageWidth;
    private float pageHeight;

    public PdfRenderer(String filepath) {
        this.document = Document.openDocument(filepath);
        this.pageCount = document.countPages();
        this.dpi = 160;
        this.currentPage = -1;
    }

    /**
     * Clamps the page number: with 10 pages, 12 becomes 9 and -3 becomes 0. It reloads only when
     * the clamped number differs from the cached one; currentPage starts at -1, which forces the
     * first load.
     */
    private void loadPage(int pageNum) {
        if (pageNum > pageCount - 1) {
            pageNum = pageCount - 1;
        } else if (pageNum < 0) {
            pageNum = 0;
        }
        if (pageNum != currentPage) {
            currentPage = pageNum;
            if (page != null)
                page.destroy();
            page = null;
            if (displayList != null)
                displayList.destroy();
            displayList = null;
            page = document.loadPage(pageNum);
            Rect pageBounds = page.getBounds();
            this.pageWidth = pageBounds.x1 - pageBounds.x0;
            this.pageHeight = pageBounds.y1 - pageBounds.y0;
        }
    }

    public Bitmap renderPage(Bitmap bitmap, int page, float pageW, float pageH, int patchX,
            int patchY, float patchW, float patchH, Cookie cookie) {
        loadPage(page);
        if (displayList == null) {
            displayList = this.page.toDisplayList(false);
        }
        // The zoom is about 2.22, so a 1000×1000-point page gives a 2222×2222 box. Both sides
        // exceed 1920, so the bitmap becomes 1111×1111 and the matrix is scaled by 0.5 to fit. A
        // 612×792 page gives about 1360×1760 and keeps full size.
        float zoom = dpi / 72f;
        Matrix ctm = new Matrix(zoom, zoom);
        RectI bbox = new RectI(this.page.getBounds().transform(ctm));
        float sizeX = Math.abs(bbox.x1 - bbox.x0);
        float sizeY = Math.abs(bbox.y1 - bbox.y0);

        if (sizeX > 1920 && sizeY > 1920) {
            sizeX /= 2.0;
            sizeY /= 2.0;
        }

        // The bitmap argument is replaced by this new one, which starts transparent so areas the
        // page does not paint stay clear.
        bitmap = Bitmap.createBitmap((int)sizeX, (int)sizeY, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        float scalex = sizeX / (bbox.x1 - bbox.x0);
        float scaley = sizeY / (bbox.y1 - bbox.y0);
        ctm.scale(scalex, scaley);

        NativeDevice dev = new AndroidDrawDevice(bitmap, patchX, patchY);
        // The cookie lets another thread watch or abort this run.
        displayList.run(dev, ctm, cookie);
        dev.destroy();
        return bitmap;
    }

    public void close() {
        if (displayList != null)
            displayList.destroy();
        displayList = null;
        if (page != null)
            page.destroy();
        page = null;
        if (document != null)
            document.destroy();
        document = null;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Document getDocument() {
        return document;
    }
}
