package app.database;

/**
 * A row of book.db "bookinfo": the reading progress of one local book. offset is not stored.
 */
public class BookInfo {
    public int id;
    public long bytes;
    public int chars;
    public int pageNum;
    public int pageIndex;
    public int pageSentenceIndex;
    public int paragraphIndex;
    public String name;
    public String path;
    public long time;
    public long offset;
}
