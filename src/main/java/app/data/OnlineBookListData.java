package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton page of online books, filled by SourceXmlPullParser.onlineBookListParse: entries
 * "name##uri", or "uri##name" once a ds element has been seen; finish() splits them into the
 * names and urls lists.
 */
public class OnlineBookListData {
    private static OnlineBookListData instance;

    private final List<String> books = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<String> urls = new ArrayList<String>();
    private final List<String> dsValues = new ArrayList<String>();
    private boolean ds;
    private int pageCount = -1;

    private OnlineBookListData() {
    }

    public static OnlineBookListData getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineBookListData();
        }
        return instance;
    }

    public void clear() {
        books.clear();
        names.clear();
        urls.clear();
        dsValues.clear();
        ds = false;
        pageCount = -1;
    }

    public void setDs(boolean ds) {
        this.ds = ds;
    }

    public boolean hasDs() {
        return ds;
    }

    public void addBook(String book) {
        books.add(book);
    }

    public void setDescription(String description) {
        dsValues.add(description);
    }

    public void setPageSum(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageCount(int pageCount) {
        setPageSum(pageCount);
    }

    /** False until a page count has been set (the list itself or PageQty). */
    public boolean hasPageCount() {
        return pageCount >= 0;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The descriptions, one per book, in the order of the books. */
    public List<String> getDsValues() {
        return dsValues;
    }

    public void finish() {
        for (String book : books) {
            String[] parts = book.split("##", 2);
            String first = parts[0];
            String second = parts.length > 1 ? parts[1] : "";
            names.add(ds ? second : first);
            urls.add(ds ? first : second);
        }
    }

    public List<String> getBookNames() {
        return names;
    }

    public List<String> getBookUrls() {
        return urls;
    }
}
