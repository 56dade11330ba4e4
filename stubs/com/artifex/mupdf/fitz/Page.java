package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.Page): one page of a Document; its text comes from PDFBox's text extraction. */
public class Page {

    private static final String PARAGRAPH_END = "\u2029";

    private final Document document;
    private final int number;

    Page(Document document, int number) {
        this.document = document;
        this.number = number;
    }

    /** The page's area in points, from (0, 0), turned as the page is shown. */
    public Rect getBounds() {
        PDPage page = document.pdf.getPage(number);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return new Rect(0, 0, turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    /**
     * The noAnnotations flag is ignored in this stub, so the list is the same either way; in
     * MuPDF, true leaves the page's annotations out of the display list.
     */
    public DisplayList toDisplayList(boolean noAnnotations) {
        return new DisplayList(getBounds());
    }

    /** The text of the page: a block per paragraph, without empty lines. */
    public StructuredText toStructuredText() {
        String text;
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(number + 1);
            stripper.setEndPage(number + 1);
            stripper.setSortByPosition(true);
            stripper.setLineSeparator("\n");
            stripper.setParagraphEnd(PARAGRAPH_END);
            text = stripper.getText(document.pdf);
        } catch (IOException e) {
            throw new RuntimeException("cannot read page " + number, e);
        }
        List<StructuredText.TextBlock> blocks = new ArrayList<>();
        for (String paragraph : text.split(PARAGRAPH_END)) {
            List<StructuredText.TextLine> lines = new ArrayList<>();
            for (String row : paragraph.split("\n")) {
                if (row.trim().isEmpty()) {
                    continue;
                }
                StructuredText.TextLine line = new StructuredText.TextLine();
                line.chars = row.codePoints().mapToObj(c -> {
                    StructuredText.TextChar ch = new StructuredText.TextChar();
                    ch.c = c;
                    return ch;
                }).toArray(StructuredText.TextChar[]::new);
                lines.add(line);
            }
            if (!lines.isEmpty()) {
                StructuredText.TextBlock block = new StructuredText.TextBlock();
                block.lines = lines.toArray(new StructuredText.TextLine[0]);
                blocks.add(block);
            }
        }
        return new StructuredText(blocks.toArray(new StructuredText.TextBlock[0]));
    }

    /**
     * Releases nothing in this stub; MuPDF's destroy frees the page's native object.
     */
    public void destroy() {
    }
}
