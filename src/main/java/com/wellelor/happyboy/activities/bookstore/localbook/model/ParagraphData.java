package com.wellelor.happyboy.activities.bookstore.localbook.model;

import java.util.ArrayList;

import app.media2.TxtFileOpener;
import app.reader2.ParagraphStore;

/**
 * The book's paragraphs in reading order. Each paragraph records its running character offset and
 * the page that offset falls on (pages are exact slices of TxtFileOpener.maxSentenceLength
 * characters of the same text).
 */
public class ParagraphData implements ParagraphStore {
    private final ArrayList<ParagraphBean> paragraphs = new ArrayList<>();
    private int charNum = 0;

    @Override
    public ParagraphBean getParagraph(int paragraphIndex) {
        return paragraphs.get(paragraphIndex);
    }

    @Override
    public void addParagraph(String paragraph) {
        ParagraphBean bean = new ParagraphBean();
        bean.content = paragraph;
        bean.paragraphIndex = paragraphs.size();
        bean.charIndex = charNum;
        bean.pageIndex = charNum / TxtFileOpener.maxSentenceLength;
        paragraphs.add(bean);
        charNum += paragraph.length();
    }

    @Override
    public int getCharNum() {
        return charNum;
    }

    @Override
    public int getParagraphNum() {
        return paragraphs.size();
    }

    @Override
    public void Clear() {
        paragraphs.clear();
        charNum = 0;
    }
}
