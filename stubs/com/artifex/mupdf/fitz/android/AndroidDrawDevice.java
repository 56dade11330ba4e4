package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.Rect;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.android.AndroidDrawDevice): draws on a bitmap whose top left is (originX, originY). */
public class AndroidDrawDevice extends NativeDevice {

    private final Bitmap bitmap;
    private final int originX;
    private final int originY;

    public AndroidDrawDevice(Bitmap bitmap, int originX, int originY) {
        this.bitmap = bitmap;
        this.originX = originX;
        this.originY = originY;
    }

    @Override
    protected void fillBlankPage(Rect area) {
        // Only a white rectangle is painted; MuPDF's AndroidDrawDevice renders the page's content
        // into the bitmap.
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(area.x0 - originX, area.y0 - originY, area.x1 - originX, area.y1 - originY, white);
    }
}
