/*
 * Holds a rectangle as four mutable pixel integers written one at a time through setters. Each
 * field is 0 until set, and no setter checks its value, so a negative width or height is kept as
 * given.
 */
package model;

/** A rectangle on a recognised page, in pixels. */
public class Bounds {
    private int left;
    private int top;
    private int width;
    private int height;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
