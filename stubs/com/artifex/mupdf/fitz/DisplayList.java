package com.artifex.mupdf.fitz;

/**
 * Stand-in for MuPDF (com.artifex.mupdf.fitz.DisplayList): a page ready to draw. The stand-in renders no content (a renderer is not
 * rebuilt here): running it draws the blank page, of the page's size, on the device.
 */
public class DisplayList {

    private final Rect bounds;

    DisplayList(Rect bounds) {
        this.bounds = bounds;
    }

    public void run(NativeDevice device, Matrix ctm, Cookie cookie) {
        device.fillBlankPage(new Rect(bounds.x0, bounds.y0, bounds.x1, bounds.y1).transform(ctm));
    }

    public void destroy() {
    }
}
