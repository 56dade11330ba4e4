package com.artifex.mupdf.fitz;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.NativeDevice): a device that a display list draws on. */
public abstract class NativeDevice {

    /** Draws a blank page covering the given area, in device pixels. */
    protected abstract void fillBlankPage(Rect area);

    public void destroy() {
    }
}
