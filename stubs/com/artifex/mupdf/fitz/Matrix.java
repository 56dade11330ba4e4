package com.artifex.mupdf.fitz;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.Matrix): an affine transform [a b c d e f], mapping (x, y) to (a x + c y + e, b x + d y + f). */
public class Matrix {

    public float a;
    public float b;
    public float c;
    public float d;
    public float e;
    public float f;

    /** A scaling matrix. */
    public Matrix(float sx, float sy) {
        a = sx;
        d = sy;
    }

    /** Scales first, then applies this transform. */
    public Matrix scale(float sx, float sy) {
        a *= sx;
        b *= sx;
        c *= sy;
        d *= sy;
        return this;
    }
}
