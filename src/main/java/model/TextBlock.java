/*
 * Holds one recognised line in mutable fields: the line's text and Bounds, plus a list of TextChar
 * entries, each pairing one character's text with its own Bounds. Every field stays null until its
 * setter runs.
 */
package model;

import java.util.ArrayList;

/** One recognised line of text with its bounds and the bounds of each of its characters. */
public class TextBlock {
    private String text;
    private Bounds bounds;
    private ArrayList<TextChar> chars;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns the list the setter stored, not a copy.
     */
    public ArrayList<TextChar> getChars() {
        return chars;
    }

    public void setChars(ArrayList<TextChar> chars) {
        this.chars = chars;
    }

    public static class TextChar {
        private String text;
        private Bounds bounds;

        public void setText(String text) {
            this.text = text;
        }

        public void setBounds(Bounds bounds) {
            this.bounds = bounds;
        }
    }
}
