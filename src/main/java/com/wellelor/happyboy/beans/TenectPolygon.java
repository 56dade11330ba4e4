package com.wellelor.happyboy.beans;

/** A corner of a recognised text's outline (OCR answer). */
public class TenectPolygon {
    private int X;
    private int Y;

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }
}
