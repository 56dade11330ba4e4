/*
 * Holds the shared state of one open book: file details, the Android Context and Uri, page size,
 * the paginated pages, the chapter list, the ParagraphStore and the ChapterSource. Apart from
 * InitDone, every field starts null, so each must be set before it is read. clear() empties pages,
 * paragraph data and chapters in place and drops the file details, but it leaves Context, Uri,
 * page size, ChapterSource and InitDone as they were.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import app.reader2.ChapterSource;
import app.reader2.ParagraphStore;

public class TxtReaderContext {

    private TxtFileMsg fileMsg;
    /**
     * Public as well as reachable through getContext and setContext, so both routes read and write
     * the same value.
     */
    public Context context;
    public  Uri uri;
    private PageParam pageParam;
    private ArrayList<PageData> pages;
    /**
     * A boxed Boolean that starts as false; setInitDone accepts null, and unboxing a null from
     * getInitDone would throw a NullPointerException.
     */
    private Boolean InitDone=false;
    private ArrayList<Chapter> chapters;
    private ParagraphStore paragraphData;
    private ChapterSource chapterMatcher;
    /**
     * Collections are emptied rather than replaced, so any caller holding the same list or store
     * also sees it empty, while collections that are still null are skipped.
     */
    public void clear(){
        fileMsg=null;
        if(getPages()!=null) {
            getPages().clear();
        }
        if(getParagraphData()!=null) {
            // Emptying is handed to the store's own Clear method; the store object stays attached
            // to this context.
            getParagraphData().Clear();
        }
        if(getChapters()!=null) {
            getChapters().clear();
        }

    }
    public ChapterSource getChapterMatcher() {
        return chapterMatcher;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }


    public Context getContext() {
        return context;
    }


    public TxtFileMsg getFileMsg() {
        return fileMsg;
    }


    public Boolean getInitDone() {
        return InitDone;
    }


    public PageParam getPageParam() {
        return pageParam;
    }


    public ArrayList<PageData> getPages() {
        return pages;
    }


    public ParagraphStore getParagraphData() {
        return paragraphData;
    }

    public Uri getUri() {
        return uri;
    }

    public void setChapterMatcher(ChapterSource chapterMatcher) {
        this.chapterMatcher = chapterMatcher;
    }

    public void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFileMsg(TxtFileMsg fileMsg) {
        this.fileMsg = fileMsg;
    }

    public void setInitDone(Boolean initDone) {
        InitDone = initDone;
    }

    public void setPageParam(PageParam pageParam) {
        this.pageParam = pageParam;
    }

    public void setPages(ArrayList<PageData> pages) {
        this.pages = pages;
    }

    public void setParagraphData(ParagraphStore paragraphData) {
        this.paragraphData = paragraphData;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
