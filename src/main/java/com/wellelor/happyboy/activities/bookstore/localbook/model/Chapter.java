/*
 * Serializable table-of-contents entry that holds a title, its position in both paragraph and
 * character units, a word count, flags and nested child chapters. The two filling constructors set
 * different subsets of fields, and anything they skip stays at its Java default until a setter is
 * called. Getters and setters read and write the same public fields.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {
    public String Title;
    public int Index;
    public int StartIndex;
    /**
     * Starts as an empty list, so getChildren is non-null by default, but setChildren stores
     * whatever reference it is given, including null, and later changes to that list show through.
     */
    public List<Chapter> Children = new ArrayList<>();
    public int StartParagraphIndex;
    public int EndParagraphIndex;
    public int StartCharIndex;
    public int EndCharIndex;
    public int WordCount;
    /**
     * Transient, so Java serialization skips this UI state and a deserialized chapter always comes
     * back collapsed, with false.
     */
    public transient  boolean isExpanded = false;
    public  boolean IsEpub;
    /**
     * No constructor sets this, so it stays 0 until setPageIndex is called.
     */
    public  int pageIndex;
    /**
     * Only the title and paragraph range are set; Index, StartIndex, both character bounds and
     * WordCount stay 0.
     */
    public Chapter(String pTitle, int pStartParagraphIndex, int pEndParagraphIndex) {
        this.Title = pTitle;
        this.StartParagraphIndex = pStartParagraphIndex;
        this.EndParagraphIndex = pEndParagraphIndex;
    }

    /**
     * Takes StartIndex first and Index second, which is the reverse of the order these fields are
     * assigned below, so callers must pass the arguments positionally with care.
     */
    public Chapter(int pStartIndex,int pIndex,String pTitle,int pStartParagraphIndex,int pEndParagraphIndex,int pStartCharIndex,int pEndCharIndex) {
        this.StartIndex = pStartIndex;
        this.Title = pTitle;
        this.Index = pIndex;
        this.StartParagraphIndex=pStartParagraphIndex;
        this.EndParagraphIndex = pEndParagraphIndex;
        this.StartCharIndex = pStartCharIndex;
        this.EndCharIndex = pEndCharIndex;
    }

    /**
     * Leaves Title null and every index at 0; callers fill it through setters or the public
     * fields.
     */
    public Chapter() {
    }

    public List<Chapter> getChildren() {
        return Children;
    }

    public int getEndCharIndex() {
        return EndCharIndex;
    }

    public int getEndParagraphIndex() {
        return EndParagraphIndex;
    }

    public int getIndex() {
        return Index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getStartCharIndex() {
        return StartCharIndex;
    }

    public int getStartIndex() {
        return StartIndex;
    }

    public int getStartParagraphIndex() {
        return StartParagraphIndex;
    }

    public String getTitle() {
        return Title;
    }

    public int getWordCount() {
        return WordCount;
    }

    public boolean isEpub() {
        return IsEpub;
    }

    public void setChildren(List<Chapter> children) {
        Children = children;
    }

    public void setEndCharIndex(int endCharIndex) {
        EndCharIndex = endCharIndex;
    }

    public void setEndParagraphIndex(int endParagraphIndex) {
        EndParagraphIndex = endParagraphIndex;
    }

    public void setEpub(boolean epub) {
        IsEpub = epub;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setStartCharIndex(int startCharIndex) {
        StartCharIndex = startCharIndex;
    }

    public void setStartIndex(int startIndex) {
        StartIndex = startIndex;
    }

    public void setStartParagraphIndex(int startParagraphIndex) {
        StartParagraphIndex = startParagraphIndex;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setWordCount(int wordCount) {
        WordCount = wordCount;
    }

    @Override
    public String toString() {
        // Lists only the title, Index and the two ranges; StartIndex, WordCount, IsEpub, pageIndex
        // and Children are left out.
        return "Chapter{" +
                "Title='" + Title + '\'' +
                ", Index=" + Index +
                ", StartParagraphIndex=" + StartParagraphIndex +
                ", EndParagraphIndex=" + EndParagraphIndex +
                ", StartCharIndex=" + StartCharIndex +
                ", EndCharIndex=" + EndCharIndex +
                '}';
    }
}
