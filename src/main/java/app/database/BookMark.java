package app.database;

import java.io.Serializable;

/**
 * A row of book.db "book_mark" / "jingdu_bookmarks": markId is the mark's own key, id the book's.
 * filePath and charNum are not stored.
 */
public class BookMark implements Serializable {
    public int markId;
    public int id;
    public long bytes;
    public int pageNum;
    public int pageIndex;
    public int pageSentenceIndex;
    public int paragraphIndex;
    public String name;
    public String filePath;
    public int charNum;
}
