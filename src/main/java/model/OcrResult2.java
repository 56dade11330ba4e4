package model;

import java.util.List;

/** The text blocks that the online OCR found on one page, in the order it gave them. */
public class OcrResult2 {
    private List<TextBlock> textBlocks;

    public void setTextBlocks(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getLines() {
        return textBlocks;
    }
}
