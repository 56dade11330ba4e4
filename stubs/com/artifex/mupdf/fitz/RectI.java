package com.artifex.mupdf.fitz;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.RectI): a rectangle in whole pixels. */
public class RectI {

    public int x0;
    public int y0;
    public int x1;
    public int y1;

    /** The smallest whole rectangle holding r. */
    public RectI(Rect r) {
        x0 = (int) Math.floor(r.x0);
        y0 = (int) Math.floor(r.y0);
        x1 = (int) Math.ceil(r.x1);
        y1 = (int) Math.ceil(r.y1);
    }
}
