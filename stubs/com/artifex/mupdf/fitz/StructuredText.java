package com.artifex.mupdf.fitz;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.StructuredText): a page's text as blocks (paragraphs) of lines of characters. */
public class StructuredText {

    private final TextBlock[] blocks;

    StructuredText(TextBlock[] blocks) {
        this.blocks = blocks;
    }

    public TextBlock[] getBlocks() {
        return blocks;
    }

    public static class TextBlock {
        public TextLine[] lines;
    }

    public static class TextLine {
        public TextChar[] chars;
    }

    public static class TextChar {
        /** The character's Unicode code point. */
        public int c;
    }
}
