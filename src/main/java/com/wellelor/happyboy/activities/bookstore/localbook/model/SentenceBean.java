package com.wellelor.happyboy.activities.bookstore.localbook.model;

/**
 * One sentence of a page: its position on the page and its text.
 */
public class SentenceBean {
    private int index;
    private String content;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
